/*
 * Builds and manages the controls for one order leg: a side selector, an optional size slider, a
 * price slider with a pips toggle, and optional trailing-stop, stop-side, time-in-force and expiry
 * controls. Construction runs initViews, which seeds each control from instrumentSource when one
 * exists and from defaults otherwise. getView2 then lays out whichever controls exist, once, and
 * caches the layout. The price slider is shared between pips and price modes: switchToPips and
 * switchToPrice convert its value against currentPrice, which is read from a side-specific field
 * of the quote. Listeners given to setListener and setProtectionListener are passed on to the size
 * and price controls.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.util.TrailingStopTypePreferences;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.BaseApplication;

import java.util.Date;
import java.util.List;

/**
 * Order entry panel made of the following parts:
 *
 * - Sell/Buy selector
 * - Size picker
 * - Stop side selector
 * - Order Price input and an option to switch between pips/price
 * - Trailing stop picker
 * - Time in force selector and expiry date.
 *
 * The layout is built on the first call to {@link #getView2()}.
 */
public class OrderEntryPanel extends OrderProtectionBase implements TimeInForceControl.TimeInForceListener {
    public OrderSideSelector sideView;

    public SliderControl priceView;

    public PipsToggleView pipsToggle;

    public TrailingStopController trailingView;

    public TimeInForceControl timeInForceView;

    public ExpiryDateField expiryView;

    public ValueSliderControl sizeView;

    /**
     * Null until getView2 first runs. After that, only setTrailingTypes changes its children.
     */
    public LinearLayout layout;

    /**
     * Created only by setStopSideEnabled. getStopSide returns null while it is absent.
     */
    public StopSideView stopSideView;

    /**
     * The last quote given to onQuoteChanged. setSide reads currentPrice from it again after the
     * side changes.
     */
    public Quote2 quote;

    /**
     * Both constructors run initViews after super, because initViews reads fields the base class
     * sets, such as instrumentSource, instrument, settings and useProtection.
     */
    public OrderEntryPanel(Context context, OrderRequest request, VeldeFenTradingAccount account, TradingAccountService positionService) {
        super(context, request, account, positionService);
        initViews();
    }

    public OrderEntryPanel(Context context, InstrumentInformation instrument, VeldeFenTradingAccount account, TradingAccountService positionService, boolean protectingOrder) {
        super(context, instrument, account, positionService, protectingOrder);
        initViews();
    }

    private void initViews() {
        // A related limit order's request holds its level in the limit fields (TradingOrderUtils.createOrderEditModel), any other in the stop fields.
        final boolean limit = instrumentSource != null && instrumentSource.getOrder() != null && instrumentSource.getOrder().isLimit();

        // Defaults to BUY for a new order. With instrumentSource set, the side comes from it, and
        // setEnabled below locks the selector.
        sideView = new OrderSideSelector(context, null, instrumentSource != null ? instrumentSource.getSide() : OrderSide.BUY);
        priceView = new SliderControl(context, listener3);
        // A new order starts with the toggle checked. Otherwise the toggle follows the pips flag
        // of the level this panel edits, limit or stop.
        pipsToggle = new PipsToggleView(context, new PipsToggleView.PipsToggleListener() {
            @Override
            public void onToggle(boolean checked) {
                if (checked) {
                    switchToPips();
                } else {
                    switchToPrice();
                }
            }
        },instrumentSource != null ? (limit ? instrumentSource.isLimitPips() : instrumentSource.isStopPips()) : true);

        sideView.setEnabled(instrumentSource == null);

        // Defaults for a new order: value 50, step 1 and 2 decimals, matching the checked pips
        // toggle.
        double startValue = 50;
        double step = 1;
        int decimals = 2;

        if (instrumentSource == null) {
            // Protection panels always start with the slider active. Other panels follow the
            // application's auto-refresh setting.
            boolean autoPrice = useProtection ? true : (((BaseApplication) context.getApplicationContext()).isAutoRefreshEnabled());
            priceView.setActive(autoPrice);
        } else {
            // Setting currentPrice here also stops onQuoteChanged from overwriting it, since that
            // method fills currentPrice only while it is 0.
            currentPrice = instrumentSource.getPrice();

            if (!(limit ? instrumentSource.isLimitPips() : instrumentSource.isStopPips())) {
                // In price mode the step is one pip. For example, 4 pip decimals give 10^-4 =
                // 0.0001, and the value is shown with all the instrument's decimals.
                step = Math.pow(10, -instrument.getPipDecimals());
                decimals = instrument.getAllDecimals();
            }

            // The stored distance of the edited level becomes the start value, and the slider is
            // active only when that level is set.
            startValue = limit ? instrumentSource.getLimitDistance() : instrumentSource.getStopDistance();
            priceView.setActive(limit ? instrumentSource.hasLimit() : instrumentSource.hasStop());
        }
        priceView.setValueWithRange(startValue, step, decimals);

        // This local variable hides the field of the same name. A null result leaves the trailing
        // control absent and the pips toggle visible.
        VeldeFenTradingSettings settings = this.settings.getTradingSettings(account);
        if (settings != null) {
            // A new order passes a null type, so no preference is preselected.
            TrailingType trailingStopType = instrumentSource != null ? instrumentSource.getTrailingType() : null;
            setTrailingStopTypes(trailingStopType, settings.getSupportedMarketOrderTrailingStopTypes());
        }

        // If the account can't take distances in pips, the toggle is unchecked, disabled and
        // hidden. onQuoteChanged checks for this disabled, unchecked state to switch the slider to
        // price mode once a price is known.
        if ((settings != null && !settings.isProtectingDistancesInPipsSupported())) {
            pipsToggle.setChecked(false);
            pipsToggle.getView().setEnabled(false);
            pipsToggle.getView().setVisibility(View.GONE);
        } else {
            pipsToggle.getView().setVisibility(View.VISIBLE);
        }

        // The size slider exists only if quantity can be protected and the panel is enabled.
        // Without it, getSize returns 0 and canExecute skips size validation.
        if (canProtectOrderQuantity() && isEnabled2()) {
            // Starts from the edited level's amount, or from the instrument's minimum order size
            // for a new order.
            double current = (instrumentSource != null ? (limit ? instrumentSource.getLimitAmount() : instrumentSource.getStopAmount()) : instrument.getMinOrderSize());
            sizeView = new ValueSliderControl(context, null, current, instrument.getMinOrderSize());
            sizeView.updateSlider(instrument.getMinOrderSize());
            sizeView.setSliderValue(instrument.getMaxOrderSize());
            sizeView.setValueListener(listener);
        }
    }

    public void hideSizeView() {
        if (sizeView != null) {
            sizeView.getView().setVisibility(View.GONE);
        }
    }

    public void resetPrice() {
        priceView.redraw();
    }

    public void hidePipsToggle() {
        pipsToggle.getView().setVisibility(View.GONE);
    }

    public void showPipsToggle() {
        pipsToggle.getView().setVisibility(View.VISIBLE);
    }

    public void hideSideView() {
        sideView.getView().setVisibility(View.GONE);
    }

    public void hideTrailingView() {
        if (trailingView != null) {
            trailingView.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null or empty list. Otherwise it picks the preference whose type is the
     * same constant as trailingStopType, if there is one, and builds a new trailing control on
     * every call. It doesn't touch layout, so after getView2 the caller must add the view itself,
     * as setTrailingTypes does.
     */
    public final void setTrailingStopTypes(TrailingType trailingStopType, List<TrailingStopTypePreferences> trailingStopTypes) {
        if (trailingStopTypes != null && !trailingStopTypes.isEmpty()) {
            TrailingStopTypePreferences selectedTrailingValue = null;
            if (trailingStopType != null) {
                for (TrailingStopTypePreferences preferences : trailingStopTypes) {
                    if (preferences.getTrailingStopType() == trailingStopType) {
                        selectedTrailingValue = preferences;
                        break;
                    }
                }
            }

            // The start value is the request's fluctuate points if a request exists, else the
            // matched preference's default, else 0.
            double currentValue = 0;
            if (instrumentSource != null) {
                currentValue = instrumentSource.getFluctuatePoints();
            } else if (selectedTrailingValue != null) {
                currentValue = selectedTrailingValue.getDefaultFluctuatePoints();
            }

            trailingView = new TrailingStopController(context, null, selectedTrailingValue, trailingStopTypes, currentValue);
            // The control is enabled only while the price slider is checked.
            trailingView.setViewEnabled(isPriceAuto());
        }
    }

    public boolean isPipsProtected() {
        return pipsToggle.isChecked();
    }

    /**
     * Saves the quote and parses the side's field into parentOpenPrice. If the text doesn't parse,
     * the previous value stays. currentPrice is filled only while it is 0, so the first quote that
     * parses sets the reference price.
     */
    public void onQuoteChanged(Quote2 item) {
        this.quote = item;
        // field 10 is read for the buy side, field 11 otherwise
        try {
            if (sideView != null && sideView.getSide() == OrderSide.BUY) {
                parentOpenPrice = Double.parseDouble(item.getSource().labelOf((short) 10));
            } else {
                parentOpenPrice = Double.parseDouble(item.getSource().labelOf((short) 11));
            }
        } catch (NumberFormatException e) {
        }
        if (currentPrice == 0) {
            try {
                updatePriceFromQuote(item);

                // A disabled, unchecked toggle means pips are unsupported (see initViews). Now
                // that a price may be known, the slider is converted to price mode.
                if (!pipsToggle.getView().isEnabled() && !pipsToggle.isChecked()) {
                    switchToPrice();
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Ignored when instrumentSource is set. Disabling drops the control, and enabling creates one
     * only if the settings support a stop side. Neither case changes layout, so this must run
     * before getView2 for the control to appear.
     */
    public void setStopSideEnabled(boolean stopSideEnabled) {
        VeldeFenTradingSettings settings = this.settings.getTradingSettings(account);
        if (instrumentSource != null) {
            // the stop side is left unchanged when editing an order
            return;
        }
        if (!stopSideEnabled) {
            stopSideView = null;
        } else if (settings != null && settings.isOrderStopSideSupported()) {
            stopSideView = new StopSideView(context, null, null);
        }
    }

    public void setPrecision(int decimals) {
        priceView.setTrackColor(decimals);
    }

    public void setAutoPrice(boolean auto) {
        priceView.setActive(auto);
    }

    public void setPipsProtecting(boolean protecting) {
        pipsToggle.setChecked(protecting);
    }

    /**
     * Listen for the pip toggle.
     *
     * @param pipsToggleListener The pip toggle listener.
     */
    public void setPipsListener(PipsToggleView.PipsToggleListener pipsToggleListener) {
        pipsToggle.setListener(pipsToggleListener);
    }

    public void setPipsEnabled(boolean enabled) {
        pipsToggle.getView().setEnabled(enabled);
    }

    /**
     * Acts only when the side actually changes. In price mode with a known price, the slider is
     * converted to pips against the old currentPrice. currentPrice is then reread from the saved
     * quote for the new side, and the slider is converted back, so the pip distance is kept from
     * the new reference. A null quote leaves currentPrice unchanged.
     */
    public void setSide(OrderSide side, boolean updatePrice) {
        if (sideView != null && sideView.getSide() != side) {
            sideView.setSide(side);

            // only done once an entry price is known
            if (!isPipsProtected() && currentPrice != 0 && updatePrice) {
                switchToPips();
                updatePriceFromQuote(quote);
                switchToPrice();
            }
        }
    }

    public void setPrice(double priceValue) {
        priceView.setValue(priceValue);
    }

    public Date getExpiryDate() {
        return expiryView == null ? null : expiryView.getDate();
    }

    public OrderTimeInForceType getTimeInForce() {
        if (timeInForceView == null) {
            return null;
        }
        return timeInForceView.getSelectedType();
    }

    public void setTimeInForce(OrderTimeInForceType type) {
        if (timeInForceView != null) {
            timeInForceView.setSelectedType(type);
        }
    }

    public void setTimeInForceVisibility(int visibility) {
        if (timeInForceView != null) {
            timeInForceView.getView().setVisibility(visibility);
        }
    }

    public void setSizeStep(double stepSize) {
        if (sizeView != null) {
            sizeView.slider.setStep(stepSize);
        }
    }

    public double getSize() {
        return sizeView == null ? 0 : sizeView.getValue();
    }

    public double getPrice2() {
        return priceView.getValue();
    }

    public void setSizeValue(double size) {
        if (sizeView != null)
            sizeView.setValue(size);
    }

    /**
     * A null or empty list drops the trailing control and, once the layout is built, removes its
     * view too. Otherwise a missing control is created and appended at the end of the layout, not
     * in its getView2 position. An existing control gets the new list with null and 0.
     */
    public void setTrailingTypes(List<TrailingStopTypePreferences> trailingStopTypes) {
        if (trailingStopTypes == null || trailingStopTypes.isEmpty()) {
            if (trailingView != null) {
                if (layout != null) {
                    layout.removeView(trailingView.getView());
                }
                trailingView = null;
            }
            return;
        }
        if (trailingView == null) {
            setTrailingStopTypes(null, trailingStopTypes);
            if (layout != null) {
                layout.addView(trailingView.getView());
            }
        } else {
            trailingView.setPreferences(trailingStopTypes, null, 0);
        }
    }

    public void selectTrailing(TrailingType type, double value) {
        if (trailingView != null) {
            trailingView.setTrailingType(type, value);
        }
    }

    public void setTrailingEnabled(boolean enabled) {
        if (trailingView != null) {
            trailingView.setViewEnabled(enabled);
        }
    }

    public double getTrailingValue() {
        return trailingView == null ? 0 : trailingView.getFluctuatePoints();
    }

    public TrailingType getTrailingType() {
        return trailingView == null ? null : trailingView.getTrailingType();
    }

    public OrderSide getStopSide() {
        if (stopSideView == null) {
            return null;
        }
        return stopSideView.getSide();
    }

    /**
     * Builds the layout on the first call only and returns the cached one after that. Top to
     * bottom: side, size, stop side, price, pips toggle, trailing, time in force, expiry, each
     * only if it exists at that moment.
     */
    public View getView2() {
        if (layout != null) {
            return layout;
        }

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(sideView.getView());

        if (sizeView != null) {
            layout.addView(sizeView.getView());
        }
        if (stopSideView != null)
            layout.addView(stopSideView.getView());

        layout.addView(priceView.getView());

        layout.addView(pipsToggle.getView());

        if (trailingView != null) {
            layout.addView(trailingView.getView());
        }
        if (timeInForceView != null) {
            layout.addView(timeInForceView.getView());
        }
        if (expiryView != null) {
            layout.addView(expiryView.getView());
        }

        return layout;
    }

    public boolean isPriceAuto() {
        return priceView.isChecked();
    }

    /**
     * The expiry field shows only for GTD or GTT, and only when the offered options support an
     * expiry date. Its button then follows whether GTT is supported.
     */
    @Override
    public void onTimeInForceChanged(OrderTimeInForceType selectedType) {
        if (expiryView != null) {
            if ((selectedType == OrderTimeInForceType.GTD || selectedType == OrderTimeInForceType.GTT) && OrderPricePanel.supportsExpiryDate(timeInForceView.getOptions())) {
                expiryView.getView().setVisibility(View.VISIBLE);
                expiryView.setButtonVisible(OrderPricePanel.supportsGtt(timeInForceView.getOptions()));
            } else {
                expiryView.getView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expiry is validated only for GTD or GTT, which assumes expiryView exists in those cases.
     * Both validators run before their results are combined, so with report set each can report
     * its own problem.
     */
    @Override
    public boolean canExecute(boolean report) {

        boolean expiryValid = true;
        if (getTimeInForce() == OrderTimeInForceType.GTD || getTimeInForce() == OrderTimeInForceType.GTT) {
            expiryValid = expiryView.isValid(report);
        }

        return (sizeView == null || sizeView.validate(report)) && expiryValid;
    }

    @Override
    public void setListener(OrderStateListener stateListener) {
        super.setListener(stateListener);
        if (sizeView != null) {
            sizeView.setValueListener(stateListener);
        }
    }

    @Override
    public void setProtectionListener(OrderProtectionBase.Listener listener2) {
        super.setProtectionListener(listener2);
        priceView.setListener(listener2);
    }

    /**
     * False when there is no trailing control.
     */
    public boolean isTrailingPipsSet() {
        return trailingView == null ? false : trailingView.isActive();
    }

    /**
     * Sets the slider's secondary value to 1 and its fill color to 2. If a price is known, the
     * slider's value is converted to a pip distance from currentPrice, so the slider must hold a
     * price when this is called.
     */
    public void switchToPips() {
        priceView.setSecondaryValue(1f);
        if (currentPrice != 0) {
            priceView.setValue(calculatePips(true, priceView.getValue(), currentPrice));
        }
        priceView.setFillColor(2);
    }

    /**
     * Sets the secondary value to one pip (0.0001 for 4 pip decimals) and the fill color to the
     * instrument's total decimals. If currentPrice is known, the pip distance is then converted to
     * a target price for the current side. The slider must hold pips when this is called.
     */
    public void switchToPrice() {
        priceView.setSecondaryValue(1 * Math.pow(10, -instrument.getPipDecimals()));
        priceView.setFillColor(instrument.getAllDecimals());
        if (currentPrice != 0) {
            priceView.setValue(calculateTargetPrice(true, priceView.getValue(), currentPrice, sideView.getSide()));
        }
    }

    /**
     * A null quote leaves currentPrice unchanged. As in onQuoteChanged, field 10 is read for BUY
     * and field 11 otherwise. Text that doesn't parse throws NumberFormatException to the caller,
     * and onQuoteChanged catches it.
     */
    public void updatePriceFromQuote(Quote2 item) {
        if (item == null) {
            return;
        }

        if (sideView != null && sideView.getSide() == OrderSide.BUY) {
            currentPrice = Double.parseDouble(item.getSource().labelOf((short) 10));
        } else {
            currentPrice = Double.parseDouble(item.getSource().labelOf((short) 11));
        }
    }

}
