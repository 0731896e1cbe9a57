/*
 * Builds one order ticket of a basket. It holds a price panel and extra panels chosen from the
 * account's trading settings: either a stop limit panel, or a protecting distances panel paired
 * with a trailing stop panel. The constructor creates and configures the panels. buildView stacks
 * them under a numbered title in a cached RelativeLayout, and buildOrder copies their values into
 * the order request. The panels call back through the protection listener methods, which recompute
 * whether the trailing panel's pips toggle is enabled.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.ui.AbstractBaseApplication;

/**
 * Order ticket view with the order panel and the protection and stop limit panels
 * supported by the trading account.
 */
public class OcoOrderTicketView extends OrderContext implements OrderProtectionBase.Listener {
    /**
     * Number shown after the title text, taken from the order's position in its basket.
     */
    public final int titleSuffix;
    /**
     * Side listener handed to the order panel while setupPanels runs.
     */
    public final OrderSideSelector.OrderSideListener orderFormListener;
    public OrderPricePanel orderPanel;
    /**
     * Created only when the trading settings support stop limit orders. In that case the distances
     * and trailing panels stay null.
     */
    public OrderEntryPanel stopLimitPanel;
    /**
     * Created together with trailingStopPanel, only when stop limits are not supported but
     * protecting distances are; otherwise both stay null.
     */
    public ProtectingDistancesPanel protectingDistancesPanel;
    public OrderEntryPanel trailingStopPanel;
    /**
     * Created in buildView; the layout callback reads both this and titleView to size the divider.
     */
    public View dividerView;
    public TextView titleView;

    /**
     * Read once when the view is constructed; when true, buildView adds an END_OF rule next to
     * RIGHT_OF for the divider.
     */
    public boolean isRtl = ViewStyles.isRtl();
    /**
     * Cache for buildView: once it is set, later calls return this same layout without rebuilding
     * it.
     */
    public View rootView;

    public OrderSide side;

    public OcoOrderTicketView(Context context, OrderRequest order, VeldeFenTradingAccount account,
                            TradingAccountService tradingAccountService,
                            int orderNumInOneBasket, OrderSideSelector.OrderSideListener orderFormListener) {
        // setupPanels reads inherited fields such as context, account, settings and
        // instrumentSource, so it is called only after the superclass constructor.
        super(context, order, account, tradingAccountService);
        this.titleSuffix = orderNumInOneBasket;
        this.orderFormListener = orderFormListener;
        setupPanels();
    }

    /**
     * Creates the order panel, then picks extra panels from the account's trading settings and
     * sets their visibility and pips toggles. Stop limit support takes precedence over protecting
     * distances, and with null settings only the order panel exists.
     */
    private void setupPanels() {
        orderPanel = new OrderPricePanel(context, instrument, account, settings);
        if(null != side){
            orderPanel.setSideAndUpdate(side, true);
        }

        orderPanel.setVolumeVisibility(View.GONE);
        orderPanel.setDurationVisibility(View.GONE);

        orderPanel.setListener(orderFormListener);
        orderPanel.setListener(listener);
        orderPanel.hideExpiry();
        // Seeds the price panel with the request's current price.
        orderPanel.setPrice(instrumentSource.getPrice());

        // Set up the settings related panels.
        VeldeFenTradingSettings settings = this.settings.getTradingSettings(account);
        // From here on, settings means the local trading settings, while this.settings is the
        // inherited field passed to the panel constructors; the pips support check further down
        // also receives the local one.
        if (settings != null) {
            if (settings.isStopLimitOrderSupported()) {
                stopLimitPanel = new OrderEntryPanel(context, instrumentSource, account, this.settings);
                stopLimitPanel.setProtectionListener(this);
                stopLimitPanel.setListener(listener);
            } else {
                if (settings.isProtectingDistancesSupported()) {
                    protectingDistancesPanel = new ProtectingDistancesPanel(context, instrumentSource, account, this.settings);
                    trailingStopPanel = new OrderEntryPanel(context, instrumentSource, account, this.settings);
                    protectingDistancesPanel.setProtectionListener(this);
                    protectingDistancesPanel.setListener(listener);
                    trailingStopPanel.setProtectionListener(this);
                    trailingStopPanel.setListener(listener);
                }
            }
        }

        // The distances panel only supplies a limit price, so its quantity, side, protection and
        // time-in-force controls are hidden.
        if (protectingDistancesPanel != null) {
            protectingDistancesPanel.hideQuantity();
            protectingDistancesPanel.hideSide();
            protectingDistancesPanel.hideProtection();
            protectingDistancesPanel.hideTimeInForce(View.GONE);
        }
        if (trailingStopPanel != null) {
            // Toggling pips on the trailing panel mirrors the choice onto the distances panel's
            // protection check. It then switches the trailing panel's entry between pips and
            // price.
            trailingStopPanel.setPipsListener(new PipsToggleView.PipsToggleListener() {
                @Override
                public void onToggle(boolean pips) {
                    if (protectingDistancesPanel != null) {
                        protectingDistancesPanel.setProtectionChecked(pips);
                    }
                    trailingStopPanel.setPipsProtecting(pips);
                    if (pips) {
                        trailingStopPanel.switchToPips();
                    } else {
                        trailingStopPanel.switchToPrice();
                    }
                }
            });
            trailingStopPanel.hideSizeView();
            trailingStopPanel.hideSideView();
            trailingStopPanel.setTimeInForceVisibility(View.GONE);
        }
        if (stopLimitPanel != null) {
            // Same toggle handling as the trailing panel, without a distances panel to mirror.
            stopLimitPanel.setPipsListener(new PipsToggleView.PipsToggleListener() {
                @Override
                public void onToggle(boolean pips) {
                    stopLimitPanel.setPipsProtecting(pips);
                    if (pips) {
                        stopLimitPanel.switchToPips();
                    } else {
                        stopLimitPanel.switchToPrice();
                    }
                }
            });
            stopLimitPanel.hideSizeView();
            stopLimitPanel.hideSideView();
            stopLimitPanel.setTimeInForceVisibility(View.GONE);
        }

        if (trailingStopPanel != null) {
            // Pips are usable only with an auto price or a valid distances price;
            // onPipsEnabledChanged and onTrailingEnabledChanged keep this rule.
            trailingStopPanel.setPipsEnabled(trailingStopPanel.isPriceAuto() || (protectingDistancesPanel != null && protectingDistancesPanel.isPriceValid()));
        }

        // Runs after the pips-enabled rule above, so settings without pips protection override it.
        // Pips are then turned off and the toggles hidden on each created panel; otherwise the
        // toggles are shown.
        if(!AbstractOrderPanel.supportsPipsProtection(settings)) {
            if (trailingStopPanel != null) {
                trailingStopPanel.setPipsProtecting(false);
                trailingStopPanel.setPipsEnabled(false);
                trailingStopPanel.hidePipsToggle();
            }
            if (protectingDistancesPanel != null) {
                protectingDistancesPanel.setProtectionChecked(false);
            }
            if (stopLimitPanel != null) {
                stopLimitPanel.setPipsProtecting(false);
                stopLimitPanel.setPipsEnabled(false);
                stopLimitPanel.hidePipsToggle();
            }
        } else {
            if (trailingStopPanel != null) {
                trailingStopPanel.showPipsToggle();
            }
            if (stopLimitPanel != null) {
                stopLimitPanel.showPipsToggle();
            }
        }

    }

    @Override
    public void onAmountChanged(double price) {
    }

    /**
     * Pips on the trailing panel are allowed when the caller reports checked or the trailing price
     * is auto. Example: checked false with an auto price still enables pips.
     */
    @Override
    public void onPipsEnabledChanged(boolean checked) {
        if (trailingStopPanel != null) {
            trailingStopPanel.setPipsEnabled(checked || trailingStopPanel.isPriceAuto());
        }
    }

    /**
     * Passes the trailing state on, then allows pips when trailing is checked or the distances
     * panel has a valid price.
     */
    @Override
    public void onTrailingEnabledChanged(boolean checked) {
        if (trailingStopPanel != null) {
            trailingStopPanel.setTrailingEnabled(checked);
        }
        if (trailingStopPanel != null) {
            trailingStopPanel.setPipsEnabled(checked || protectingDistancesPanel.isPriceValid());
        }
    }

    @Override
    public void onStopPriceChanged(double price) {
    }

    /**
     * Writes the panels' current values into the request held as instrumentSource and returns that
     * same object, so repeated calls mutate one instance. Limit fields come from the distances
     * panel, and stop and trailing fields from the trailing panel. The stop limit panel supplies a
     * max fill price only while its price is auto.
     */
    public OrderRequest buildOrder() {
        OrderRequest result = instrumentSource;
        result.setPrice(orderPanel.getPrice());
        if (protectingDistancesPanel != null) {
            result.setLimitInPips(protectingDistancesPanel.isProtectionChecked());
            result.setLimitEnabled(protectingDistancesPanel.isPriceValid());
            result.setLimitValue(protectingDistancesPanel.getPrice3());
        }

        if (trailingStopPanel != null) {
            result.setStopInPips(trailingStopPanel.isPipsProtected());
            result.setStopEnabled(trailingStopPanel.isPriceAuto());
            result.setStopValue(trailingStopPanel.getPrice2());
            if (trailingStopPanel.isTrailingPipsSet()) {
                result.setTrailingPoints(trailingStopPanel.getTrailingValue());
                result.setTrailingType(trailingStopPanel.getTrailingType());
            } else {
                // Clearing the type means a trailing type set by an earlier call is not kept once
                // trailing pips are off.
                result.setTrailingType(null);
            }
        }
        if (stopLimitPanel != null) {
            if (stopLimitPanel.isPriceAuto()) {
                result.setMaxFillPrice(stopLimitPanel.getPrice2());
            }
        }
        // Only good-till-date and good-till-time orders get an expiry, read from the price panel's
        // expiry date.
        if (result.getTimeInForce() == OrderTimeInForceType.GTD
            || result.getTimeInForce() == OrderTimeInForceType.GTT) {
            result.setExpiry(orderPanel.getExpiryDate());
        }
        return result;
    }

    /**
     * Returns the cached layout when there is one. Otherwise it stacks the title, the order panel
     * and each created extra panel, giving each view a fixed id and placing it BELOW the id before
     * it.
     */
    public View buildView() {
        if (rootView != null) {
            return rootView;
        }

        RelativeLayout results = new RelativeLayout(context) {

            // The divider size depends on the title view, so it is updated once the layout has finished.
            @Override
            public void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // Example: a width (r - l) of 400 and a title right edge of 120 give a 280 px
                // divider, 1 dp high, placed at half the title's height.
                if (changed) {
                    RelativeLayout.LayoutParams layoutParamsDivider = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
                    layoutParamsDivider.width = (r - l) - titleView.getRight();
                    layoutParamsDivider.height = (int) (1.f * AbstractBaseApplication.density);
                    layoutParamsDivider.topMargin = titleView.getHeight()/2;

                    dividerView.requestLayout();
                }
            }
        };
        // The container gets a generated id, while its children use fixed ids from 1 up;
        // RelativeLayout resolves those rules only among siblings in this layout.
        results.setId(View.generateViewId());
        RelativeLayout.LayoutParams params;

        //Setup Divider View
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dividerView = new View(context);
        dividerView.setBackgroundColor(AppNavigation.getAppState().getTheme().getBackgroundColor());
        // Id 1 is the title view, assigned below; rules resolve at layout time, so the divider can
        // be added before the title.
        params.addRule(RelativeLayout.RIGHT_OF, 1);
        if(isRtl){
            params.addRule(RelativeLayout.END_OF, 1);
        }
        results.addView(dividerView, params);

        //Setup Title View
        titleView = ViewStyles.createLabel(context, AbstractBaseApplication.resources.getString(StringRes.ac) + " " + titleSuffix);
        titleView.setTextColor(AppNavigation.getAppState().getTextColor());
        // Fixed id 1 is what both the divider and the order panel rules point at.
        titleView.setId(1);
        // 5 dp in pixels, used for the title's end gap and for the container's top and bottom
        // padding; at density 2 this is 10 px.
        int pad = (int) (5.f * AbstractBaseApplication.density);
        titleView.setPadding(0, 0, pad, 0);

        results.addView(titleView);

        results.setPadding(0, pad, 0, pad);

        // Put the order panel in the middle.
        View orderView = orderPanel.getLayout();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        orderView.setId(2);
        results.addView(orderView, layoutParams);

        // Ids continue from 3, and each panel is placed below the id before it. Example: with
        // distances and trailing panels, distances gets 3 below the order panel's 2 and trailing
        // gets 4 below 3. With only a stop limit panel, it gets 3 below 2.
        int nextRule = 3;
        if (protectingDistancesPanel != null) {
            View protectionView = protectingDistancesPanel.buildView();
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, nextRule - 1);
            protectionView.setId(nextRule++);
            results.addView(protectionView, layoutParams);
        }

        if (trailingStopPanel != null) {
            View trailingView = trailingStopPanel.getView2();
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, nextRule - 1);
            trailingView.setId(nextRule++);
            results.addView(trailingView, layoutParams);
        }

        if (stopLimitPanel != null) {
            View stopLimitView = stopLimitPanel.getView2();
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, nextRule - 1);
            stopLimitView.setId(nextRule++);
            results.addView(stopLimitView, layoutParams);
        }

        rootView = results;
        return results;
    }

    public void setSide(OrderSide side){
        orderPanel.setSide(side);
    }
}
