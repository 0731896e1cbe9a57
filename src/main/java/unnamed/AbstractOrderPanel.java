/*
 * Builds and drives an Android order-entry form for one instrument and account, covering market,
 * entry and OCO order types. The constructors create the sub-panels from the account's trading
 * settings. createView lays them out once into a vertical root, and switchOrderType then adds or
 * removes stop, protection and leg views as the type selector changes. Quotes arrive through
 * setQuote, which forwards them to every sub-panel and releases any order settings that applyQuote
 * held back until then. buildOrder and getLegOrders read the panels back into OrderRequest
 * objects; for OCO, each inner LegPanel holds one leg's side, price and protection, while quantity
 * and duration come from the shared main panel.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.OcoSettings;
import com.veldefen.trade.commons.util.TradingUtilities;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.OrderType;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own main panel for side changes and to its protection panels for pips and
 * trailing toggles; the empty hooks such as onPriceChanged and onValueChanged2 can be overridden.
 */
public abstract class AbstractOrderPanel extends OrderContext implements OrderSideSelector.OrderSideListener,
        ValueSliderControl.ValueListener, OrderProtectionBase.Listener {

    /**
     * Hidden (GONE) from construction until showPriceSelector is called. Choosing an item applies
     * its settings through applyQuote and then calls onPriceChanged.
     */
    public ItemSelector priceSelector;

    /**
     * Holds the current order type. getOrderType reads it, so every type-dependent check follows
     * the selector, not the type passed to the constructor.
     */
    public OcoTypeSelector orderTypeSelector;


    /**
     * Main side, quantity, duration and price inputs; its quantity and duration also feed every
     * OCO leg order.
     */
    public OrderPricePanel mainPanel;

    /**
     * Created only when the account supports protecting distances and the starting type is not
     * OCO; it supplies the limit fields of buildOrder.
     */
    public ProtectingDistancesPanel protectDistancesPanel;

    /**
     * Created together with protectDistancesPanel; it supplies the stop and trailing fields of
     * buildOrder.
     */
    public OrderEntryPanel trailingStopPanel;

    /**
     * Created only when stop-limit orders are supported; its price becomes the max fill price for
     * entry orders.
     */
    public OrderEntryPanel stopLimitPanel;

    /**
     * Holds two LegPanel objects once createLegs runs and is null before that; as a raw list, each
     * loop casts it to List<LegPanel>.
     */
    public List legs;

    /**
     * Present only when stop side is supported; its selected side becomes the request's trigger
     * side.
     */
    public StopSideView stopSidePanel;

    /**
     * Last quote given to setQuote, null before the first one.
     */
    public Quote2 quote;

    /**
     * Last side given to setSide, which returns early when the side is unchanged; new legs start
     * with it.
     */
    public OrderSide side;

    /**
     * Set by setQuote; until then applyQuote only stores its argument.
     */
    public boolean quoteReceived = false;

    /**
     * Settings handed to applyQuote before the first quote; a later call overwrites an earlier
     * one, and setQuote applies and clears it.
     */
    public OrderSettings pendingQuote;

    /**
     * Read once in initPanels; updateStopViews looks up its own fresh copy instead.
     */
    public VeldeFenTradingSettings tradingSettings;

    /**
     * Built on the first createView call and returned as is afterwards. switchOrderType and the
     * view add and remove methods cast it to ViewGroup, so they need createView to have run.
     */
    public View rootView;

    /**
     * Source of ids for views that have none; it starts at 1 and is also used for every LegPanel's
     * root view.
     */
    public int viewIdCounter = 1;

    /**
     * True only from the OrderRequest constructor, where panels are built from instrumentSource
     * instead of instrument and the type selector is disabled.
     */
    public boolean compactLayout;

    /**
     * Starts in the given order type with compactLayout left false.
     */
    public AbstractOrderPanel(Context context, InstrumentInformation instrument,
                              VeldeFenTradingAccount account, OrderType orderType, TradingAccountService settings) {
        super(context, instrument, account, settings);
        // Field initializers have already run here, so quoteReceived and viewIdCounter hold their
        // defaults when initPanels starts.
        initPanels(orderType);
    }

    /**
     * Edits an existing request, so the form is locked to ENTRY.
     */
    public AbstractOrderPanel(Context context, OrderRequest instrumentSource, VeldeFenTradingAccount account, TradingAccountService settings) {
        super(context, instrumentSource, account, settings);
        // Must be set before initPanels, which picks the compact panel constructors from it.
        compactLayout = true;
        initPanels(OrderType.ENTRY);
    }

    /**
     * The ticket whose buy and sell rate buttons head this panel's layout; null for a panel
     * without a ticket.
     */
    public com.veldefen.ui.trading.views.AbstractTicketView ticket;

    /**
     * Takes effect only if called before the first createView, since the root layout is built once
     * and cached.
     */
    public void attachTicket(com.veldefen.ui.trading.views.AbstractTicketView ticket) {
        this.ticket = ticket;
    }

    public double getMainPrice() {
        return mainPanel.getQuantity();
    }

    /**
     * Empty when no legs exist. Otherwise it yields one order per leg, in leg order, each built by
     * buildLegOrder and passed through settings.buildMarketOrder with this account.
     */
    public List getLegOrders() {
        List orders = new ArrayList<>();
        if (legs != null) {
            for (LegPanel leg : (List<LegPanel>) legs) {
                orders.add(settings.buildMarketOrder(account, leg.buildLegOrder()));
            }
        }
        return orders;
    }

    /**
     * Decides whether protection can be offered for an order type. With order entitlements,
     * MARKET, ENTRY and OCO all need an entitlement for the symbol that lists durations for
     * LIMIT_TP. Without entitlements, MARKET follows positional-order support and ENTRY or OCO
     * follow protecting-distance support. Any other type gives false.
     */
    public static boolean isOrderTypeAvailable(VeldeFenTradingAccount account, InstrumentInformation instrument, OrderType orderType, TradingAccountService settings) {
        VeldeFenTradingSettings tradingSettings = settings.getTradingSettings(account);
        if (orderType == OrderType.MARKET) {
            if (tradingSettings.supportsOrderEntitlements()) {
                OrderEntitlement entitlement = settings.getEntitlement(account, instrument.getSymbol());
                // A symbol without an entitlement makes the type unavailable rather than raising
                // an error.
                if (entitlement == null) {
                    return false;
                }
                return entitlement.getDurations(com.veldefen.trade.commons.order.OrderType.LIMIT_TP) != null;
            } else {
                return tradingSettings.isPositionalOrdersSupported();
            }
        } else if (orderType == OrderType.ENTRY || orderType == OrderType.OCO) {
            if (tradingSettings.supportsOrderEntitlements()) {
                OrderEntitlement entitlement = settings.getEntitlement(account, instrument.getSymbol());
                if (entitlement == null) {
                    return false;
                }
                return entitlement.getDurations(com.veldefen.trade.commons.order.OrderType.LIMIT_TP) != null;
            } else {
                return tradingSettings.isProtectingDistancesSupported();
            }
        } else {
            return false;
        }
    }

    /**
     * When the panel edits an existing request, instrumentSource itself is updated in place and
     * returned. Otherwise a fresh request is built from the main panel's side, quantity, duration
     * and price.
     */
    public OrderRequest buildOrder() {
        OrderRequest request = instrumentSource;
        if (request == null) {
            request = new OrderRequest(instrument, mainPanel.getSide(), mainPanel.getQuantity(), mainPanel.getDuration(), mainPanel.getPrice());
        } else {
            request.setInstrument(instrument);
            request.setSide(mainPanel.getSide());
            request.setAmount(mainPanel.getQuantity());
            request.setTimeInForce(mainPanel.getDuration());
            request.setPrice(mainPanel.getPrice());
        }

        // Expiry applies only to good-till-date and good-till-time durations; any other duration
        // leaves it unset.
        if (request.getTimeInForce() == OrderTimeInForceType.GTD || request.getTimeInForce() == OrderTimeInForceType.GTT) {
            request.setExpiry(mainPanel.getExpiryDate());
        }
        // The track symbol is copied only for accounts that the settings flag.
        if (settings.isAccountFlagged(account)) {
            request.setTrackSymbol(mainPanel.getTrackSymbol());
        }

        // Protection fields are read only while the panel's view is visible and attached to a
        // parent, so a panel removed by switchOrderType contributes nothing. The limit amount
        // always equals the order amount.
        if (protectDistancesPanel != null &&
                protectDistancesPanel.buildView().getVisibility() == View.VISIBLE && protectDistancesPanel.buildView().getParent() != null) {
            request.setLimitInPips(protectDistancesPanel.isProtectionChecked());
            request.setLimitEnabled(protectDistancesPanel.isPriceValid());
            request.setLimitValue(protectDistancesPanel.getPrice3());
            request.setLimitAmount(request.getAmount());
        }
        // Uses the same visibility and attachment test; trailing points and type are added only
        // when isTrailingPipsSet reports a trailing value.
        if (trailingStopPanel != null &&
                trailingStopPanel.getView2().getVisibility() == View.VISIBLE && trailingStopPanel.getView2().getParent() != null) {
            request.setStopInPips(trailingStopPanel.isPipsProtected());
            request.setStopEnabled(trailingStopPanel.isPriceAuto());
            request.setStopValue(trailingStopPanel.getPrice2());
            request.setStopAmount(request.getAmount());
            if (trailingStopPanel.isTrailingPipsSet()) {
                request.setTrailingPoints(trailingStopPanel.getTrailingValue());
                request.setTrailingType(trailingStopPanel.getTrailingType());
            }
        }
        // The stop-limit price is sent as the max fill price only for ENTRY orders, and only while
        // the stop-limit panel's auto price is on.
        if (stopLimitPanel != null && stopLimitPanel.isPriceAuto() && getOrderType() == OrderType.ENTRY) {
            request.setMaxFillPrice(stopLimitPanel.getPrice2());
        }
        // The trigger side is set only once the stop side view has a selection.
        if (stopSidePanel != null && stopSidePanel.getSide() != null) {
            request.setTriggerSide(stopSidePanel.getSide());
        }
        return request;
    }

    public OrderType getOrderType() {
        return orderTypeSelector.getSelectedType();
    }

    /**
     * Lays out the optional ticket, the type selector, the price selector and the main panel,
     * followed either by the two leg views for OCO or by the stop and protection views. Later
     * calls return the cached root without rebuilding it.
     */
    public View createView() {
        if (rootView != null) {
            return rootView;
        }
        rootView = new LinearLayout(context);
        ((LinearLayout) rootView).setOrientation(LinearLayout.VERTICAL);

        if (ticket != null) {
            // as wide as the form: the rate boxes sit either side of its centre
            ((ViewGroup) rootView).addView(ticket.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ((ViewGroup) rootView).addView(orderTypeSelector.getView());
        ((ViewGroup) rootView).addView(priceSelector.getView());
        ((ViewGroup) rootView).addView(mainPanel.getLayout());

        // Legs already exist when the panel started as OCO; creating them here covers a selector
        // that reports OCO without them.
        if (getOrderType() == OrderType.OCO) {
            if (legs == null) {
                createLegs();
            }
            addLegViews();
        } else {
            // For non-OCO types this appends whichever stop side, stop-limit, protection and
            // trailing views the settings and type allow.
            updateStopViews();
        }

        return rootView;
    }

    /**
     * Called from both constructors, and the order of steps matters. mainPanel must exist before
     * createLegs, and priceSelector must exist before configureForType, which reads its selected
     * item.
     */
    public final void initPanels(OrderType orderType) {
        tradingSettings = settings.getTradingSettings(account);

        // Selector changes go straight to switchOrderType.
        orderTypeSelector = new OcoTypeSelector(context, ((OcoTypeSelector.OrderTypeListener) type -> switchOrderType(type)), orderType);
        OcoSettings ocoSettings = tradingSettings.getOCOSettings();
        // Hides the new-group option when OCO settings are absent or don't allow a new group with
        // new orders.
        if (ocoSettings == null || !ocoSettings.isNewGroupWithNewOrdersSupported()) {
            orderTypeSelector.hideNewGroupOption();
        }
        if (tradingSettings.isOrderStopSideSupported()) {
            stopSidePanel = new StopSideView(context, null, null);
        }
        // Both main panel variants refresh the stop side indicator after each quantity change; the
        // compact one is built from instrumentSource.
        if (compactLayout) {
            mainPanel = new OrderPricePanel(context, instrumentSource, account, settings) {
                @Override
                public void onAmountChanged(double quantity) {
                    super.onAmountChanged(quantity);
                    refreshStopSide();
                }
            };
            mainPanel.setSideEnabled(true);
            orderTypeSelector.getView().setEnabled(false);
        } else {
            // The full variant also forwards onValueChanged2 to this panel's own hook after its
            // default handling.
            mainPanel = new OrderPricePanel(context, instrument, account, settings) {
                @Override
                public void onValueChanged2(double value) {
                    super.onValueChanged2(value);
                    AbstractOrderPanel.this.onValueChanged2(value);
                }

                @Override
                public void onAmountChanged(double quantity) {
                    super.onAmountChanged(quantity);
                    refreshStopSide();
                }
            };
        }

        // A chosen item's settings go through applyQuote, so before the first quote they are only
        // stored as pendingQuote.
        priceSelector = new ItemSelector(context, null, ((ItemSelector.SelectionListener) item -> {
            applyQuote(item.getInstrument());
            onPriceChanged(item);
        }), null);
        priceSelector.getView().setVisibility(View.GONE);

        // OCO starts with legs instead of stop and protection panels; the other types get those
        // panels now.
        if (orderType != OrderType.OCO) {
            configureForType(orderType);
        } else {
            createLegs();
        }
    }

    /**
     * Switches the main panel to OCO mode (side hidden, pip decimals 8, entry durations) and
     * creates the two legs. The second leg takes the side opposite the first only when OCO
     * settings allow different sides. Calling this again replaces the list with new leg panels.
     */
    public final void createLegs() {
        mainPanel.setSideVisibility(View.GONE);
        mainPanel.setPipDecimals(8);
        mainPanel.setDurations(mainPanel.getEntryDurations(tradingSettings));

        this.legs = new ArrayList<>();
        LegPanel leg1 = new LegPanel(context, instrument, account, 1, settings);
        // listener may still be null at construction; setListener later passes the real one on to
        // each leg.
        leg1.setListener(listener);
        // Read before the second leg is built so that its opposite can be applied.
        OrderSide side = leg1.legOrderPanel.getSide();
        legs.add(leg1);
        // Legs get the quote only once it carries a source; otherwise setQuote delivers it later.
        if (quote != null && quote.getSource() != null) {
            leg1.setLegQuote(quote);
        }
        LegPanel leg2 = new LegPanel(context, instrument, account, 2, settings);
        leg2.setListener(listener);
        if (tradingSettings != null && tradingSettings.getOCOSettings() != null) {
            if (tradingSettings.getOCOSettings().isDifferentSidesSupported()) {
                leg2.setLegSide(side.getOpposite());
            }
        }
        legs.add(leg2);
        if (quote != null && quote.getSource() != null) {
            leg2.setLegQuote(quote);
        }
    }

    /**
     * Builds and wires the stop-limit, protection and trailing panels for a non-OCO type. MARKET
     * gives pip decimals 8 and leaves the durations alone. ENTRY gives pip decimals 0 and entry
     * durations, and if the selected price item has a non-zero offset, that offset becomes the
     * entry price. The sub-panels hide their quantity, side and time-in-force fields, since those
     * come from the main panel.
     */
    public final void configureForType(OrderType orderType) {
        mainPanel.setPipDecimals(orderType == OrderType.MARKET ? 8 : 0);
        mainPanel.setSideVisibility(View.GONE);
        // Side changes on the main panel come back to onSideChanged.
        mainPanel.setListener((OrderSideSelector.OrderSideListener) this);
        if (orderType == OrderType.ENTRY) {
            mainPanel.setDurations(mainPanel.getEntryDurations(tradingSettings));
            ItemSelector.SelectorItem selected = priceSelector.getSelectedItem();
            if (selected != null && TradingUtilities.differentFromZero(selected.getInstrument().getOffset())) {
                mainPanel.setPrice(selected.getInstrument().getOffset());
            }
        }
        if (tradingSettings != null) {
            if (tradingSettings.isStopLimitOrderSupported()) {
                // Entry trailing types are set only on non-compact panels built for ENTRY.
                if (compactLayout) {
                    stopLimitPanel = new OrderEntryPanel(context, instrumentSource, account, settings);
                } else {
                    stopLimitPanel = new OrderEntryPanel(context, instrument, account, settings, false);
                    if (orderType == OrderType.ENTRY) {
                        stopLimitPanel.setTrailingTypes(tradingSettings.getSupportedEntryOrderTrailingStopTypes());
                    }
                }
                stopLimitPanel.setProtectionListener(this);
                stopLimitPanel.setListener(listener);
            }
            // Protection and trailing panels are created together or not at all.
            if (tradingSettings.isProtectingDistancesSupported()) {
                if (compactLayout) {
                    protectDistancesPanel = new ProtectingDistancesPanel(context, instrumentSource, account, settings);
                    trailingStopPanel = new OrderEntryPanel(context, instrumentSource, account, settings);
                } else {
                    protectDistancesPanel = new ProtectingDistancesPanel(context, instrument, account, settings, false);
                    trailingStopPanel = new OrderEntryPanel(context, instrument, account, settings, false);
                    if (orderType == OrderType.ENTRY) {
                        trailingStopPanel.setTrailingTypes(tradingSettings.getSupportedEntryOrderTrailingStopTypes());
                    }
                }
                protectDistancesPanel.setProtectionListener(this);
                protectDistancesPanel.setListener(listener);
                trailingStopPanel.setProtectionListener(this);
                trailingStopPanel.setListener(listener);
            }
        }
        if (protectDistancesPanel != null) {
            protectDistancesPanel.hideQuantity();
            protectDistancesPanel.hideSide();
            protectDistancesPanel.hideProtection();
            protectDistancesPanel.hideTimeInForce(View.GONE);
        }
        if (trailingStopPanel != null) {
            // Toggling pips on the trailing panel also sets the protection panel's pips flag,
            // keeping limit and stop in the same mode. It then switches the trailing input between
            // pips and price.
            trailingStopPanel.setPipsListener(pipsProtecting -> {
                if (protectDistancesPanel != null) {
                    protectDistancesPanel.setProtectionChecked(pipsProtecting);
                }
                trailingStopPanel.setPipsProtecting(pipsProtecting);
                if (pipsProtecting) {
                    trailingStopPanel.switchToPips();
                } else {
                    trailingStopPanel.switchToPrice();
                }
            });
            trailingStopPanel.hideSizeView();
            trailingStopPanel.hideSideView();
            trailingStopPanel.setTimeInForceVisibility(View.GONE);
        }
        if (stopLimitPanel != null) {
            // The stop-limit pips toggle affects only its own panel.
            stopLimitPanel.setPipsListener(pips -> {
                stopLimitPanel.setPipsProtecting(pips);
                if (pips) {
                    stopLimitPanel.switchToPips();
                } else {
                    stopLimitPanel.switchToPrice();
                }
            });
            stopLimitPanel.hideSizeView();
            stopLimitPanel.hideSideView();
            stopLimitPanel.setTimeInForceVisibility(View.GONE);
        }

        // Without pips support every pips toggle is forced off and hidden. With it, the trailing
        // toggle is enabled when either the stop auto price is on or the limit price is valid.
        if (!supportsPipsProtection(tradingSettings)) {
            if (trailingStopPanel != null) {
                trailingStopPanel.setPipsProtecting(false);
                trailingStopPanel.setPipsEnabled(false);
                trailingStopPanel.hidePipsToggle();
            }
            if (protectDistancesPanel != null) {
                protectDistancesPanel.setProtectionChecked(false);
                protectDistancesPanel.hideProtection();
            }
            if (stopLimitPanel != null) {
                stopLimitPanel.setPipsProtecting(false);
                stopLimitPanel.setPipsEnabled(false);
                stopLimitPanel.hidePipsToggle();
            }
        } else {
            if (trailingStopPanel != null) {
                trailingStopPanel.showPipsToggle();
                trailingStopPanel.setPipsEnabled(trailingStopPanel.isPriceAuto() ||
                        (protectDistancesPanel != null && protectDistancesPanel.isPriceValid()));
            }
            if (stopLimitPanel != null) {
                stopLimitPanel.showPipsToggle();
            }
        }
    }

    /**
     * Gives false for null settings, so callers need no separate null check.
     */
    public static boolean supportsPipsProtection(VeldeFenTradingSettings tradingSettings) {
        return tradingSettings != null && tradingSettings.isProtectingDistancesInPipsSupported();
    }

    public boolean isOco() {
        return getOrderType() == OrderType.OCO;
    }

    /**
     * Copies saved order settings into the panels, or stores them as pendingQuote until setQuote
     * marks a quote as received. A limit or stop is shown in price mode only when its pips mode is
     * off and its price is non-zero; otherwise its pips value is shown in pips mode. Example:
     * limit pips mode false with a limit price of 0 takes the pips branch and shows the limit
     * pips.
     */
    public void applyQuote(OrderSettings quote) {
        if (quoteReceived) {
            if (protectDistancesPanel != null) {
                if (!quote.isLimitPipsMode() && quote.getLimitPrice() != 0) {
                    protectDistancesPanel.setProtectionChecked(false);
                    protectDistancesPanel.setPrice(quote.getLimitPrice());
                } else {
                    protectDistancesPanel.setProtectionChecked(true);
                    protectDistancesPanel.setPrice(quote.getLimitPips());
                }
                protectDistancesPanel.setPriceEnabled(quote.isLimitEnabled());
            }
            if (trailingStopPanel != null) {
                if (!quote.isStopPipsMode() && quote.getStopPrice() != 0) {
                    trailingStopPanel.setPipsProtecting(false);
                    trailingStopPanel.setPrice(quote.getStopPrice());
                } else {
                    trailingStopPanel.setPipsProtecting(true);
                    trailingStopPanel.setPrice(quote.getStopPips());
                }
                trailingStopPanel.setAutoPrice(quote.isStopEnabled());
            }
            // With pips support, protectByPips follows the stop's mode when limit and stop are
            // both enabled. It follows the limit's mode when only the limit is enabled and the
            // trailing or stop-limit panel is missing, the stop's mode when the stop is enabled,
            // and is true otherwise. Without pips support it is false. Example: limit and stop
            // enabled with stop pips mode on gives true.
            boolean pipsProtection = supportsPipsProtection(tradingSettings);
            boolean protectByPips;
            if (pipsProtection) {
                if (quote.isLimitEnabled() && quote.isStopEnabled()) {
                    protectByPips = quote.isStopPipsMode();
                } else if (quote.isLimitEnabled() && (trailingStopPanel == null || stopLimitPanel == null)) {
                    protectByPips = quote.isLimitPipsMode();
                } else if (quote.isStopEnabled()) {
                    protectByPips = quote.isStopPipsMode();
                } else {
                    protectByPips = pipsProtection;
                }
            } else {
                protectByPips = pipsProtection;
            }
            // Only the first panel present among stop-limit, trailing and protection receives the
            // result, and pips mode is only ever switched off here, never on.
            if (stopLimitPanel != null) {
                if (!protectByPips) {
                    stopLimitPanel.setPipsProtecting(false);
                }
                if (!pipsProtection) {
                    stopLimitPanel.hidePipsToggle();
                } else {
                    stopLimitPanel.showPipsToggle();
                }
            } else if (trailingStopPanel != null) {
                if (!protectByPips) {
                    trailingStopPanel.setPipsProtecting(false);
                }
                if (!pipsProtection) {
                    trailingStopPanel.hidePipsToggle();
                } else {
                    trailingStopPanel.showPipsToggle();
                }
            } else if (protectDistancesPanel != null) {
                if (!protectByPips) {
                    protectDistancesPanel.setProtectionChecked(false);
                }
            }
            // Entry orders without pips support end with pips disabled on the stop and cleared on
            // the limit, whatever the saved settings said.
            if (!tradingSettings.isProtectingDistancesInPipsSupported() && getOrderType() == OrderType.ENTRY) {
                if (trailingStopPanel != null) {
                    trailingStopPanel.setPipsEnabled(false);
                    trailingStopPanel.setPipsProtecting(false);
                }
                if (protectDistancesPanel != null) {
                    protectDistancesPanel.setProtectionChecked(false);
                }
            }

            // Quantity, time in force (when present) and trailing are applied for every type; the
            // saved offset becomes the price only for ENTRY and only when it is non-zero.
            setQuantity(quote.getAmount());
            if (quote.getMarketDuration() != null) {
                setTimeInForce(quote.getMarketDuration());
            }
            setTrailing(quote.getTrailingType(), quote.getTrailingPoints());
            if (orderTypeSelector.getSelectedType() == OrderType.ENTRY &&
                    TradingUtilities.differentFromZero(quote.getOffset())) {
                mainPanel.setPrice(quote.getOffset());
            }
        } else {
            pendingQuote = quote;
        }
    }

    /**
     * Amount changes reported through this interface need no action at this level.
     */
    @Override
    public void onAmountChanged(double amount) {
    }

    /**
     * Creates legs on demand. When OCO settings forbid different sides, every leg is set to the
     * new side and its stop side indicator is refreshed; without OCO settings the legs keep their
     * own sides.
     */
    public void onLegSideChanged(OrderSide side, boolean firstLeg) {
        if (legs == null) {
            createLegs();
        }
        if (tradingSettings != null && tradingSettings.getOCOSettings() != null && !tradingSettings.getOCOSettings().isDifferentSidesSupported()) {
            for (LegPanel leg : (List<LegPanel>) legs) {
                leg.setLegSide(side);
                leg.updateLegStopState();
            }
        }
    }

    /**
     * Reacts to the type selector by swapping leg views and stop views in rootView. OCO removes
     * the stop views and appends the leg views. Other types remove the leg views, re-add the
     * allowed stop views, then adjust durations, trailing types and pip decimals for the new type.
     * The method ends by telling the listener whether the order can now be executed and reapplying
     * precision.
     */
    public final void switchOrderType(OrderType type) {
        if (type == OrderType.OCO) {
            mainPanel.setPipDecimals(8);
            mainPanel.setDurations(mainPanel.getEntryDurations(tradingSettings));
            removeStopViews();
            addLegViews();
        } else {
            // Leg views go first so that the stop views appended next follow the main panel rather
            // than the legs.
            removeLegViews();
            updateStopViews();

            if (type == OrderType.ENTRY) {
                mainPanel.setDurations(mainPanel.getEntryDurations(tradingSettings));
                if (trailingStopPanel != null) {
                    trailingStopPanel.setTrailingTypes(tradingSettings.getSupportedEntryOrderTrailingStopTypes());
                }
                if (stopLimitPanel != null) {
                    stopLimitPanel.setTrailingTypes(tradingSettings.getSupportedEntryOrderTrailingStopTypes());
                    // The stop-limit view stays in the layout but is shown only when
                    // isStopLimitAvailable, which also requires ENTRY.
                    stopLimitPanel.getView2().setVisibility(isStopLimitAvailable() ? View.VISIBLE : View.GONE);
                }
            } else {
                mainPanel.setDurations(mainPanel.getMarketDurations(tradingSettings));
                if (trailingStopPanel != null) {
                    trailingStopPanel.setTrailingTypes(tradingSettings.getSupportedMarketOrderTrailingStopTypes());
                }
                if (stopLimitPanel != null) {
                    stopLimitPanel.setTrailingTypes(tradingSettings.getSupportedMarketOrderTrailingStopTypes());
                    stopLimitPanel.getView2().setVisibility(View.GONE);
                }
                // updateStopViews does not add these views when protection is unavailable, but
                // views attached under an earlier type stay until they are removed here.
                if (!canUseProtection()) {
                    if (trailingStopPanel != null) {
                        ((ViewGroup) rootView).removeView(trailingStopPanel.getView2());
                    }
                    if (protectDistancesPanel != null) {
                        ((ViewGroup) rootView).removeView(protectDistancesPanel.buildView());
                    }
                }
            }
            // ENTRY uses pip decimals 0 and the selected price item's offset when it is non-zero,
            // as configureForType does.
            if (type == OrderType.ENTRY) {
                mainPanel.setPipDecimals(0);
                ItemSelector.SelectorItem selected = priceSelector.getSelectedItem();
                if (selected != null && TradingUtilities.differentFromZero(selected.getInstrument().getOffset())) {
                    mainPanel.setPrice(selected.getInstrument().getOffset());
                }
                if (tradingSettings != null && !tradingSettings.isProtectingDistancesInPipsSupported()) {
                    if (trailingStopPanel != null) {
                        trailingStopPanel.setPipsEnabled(false);
                        trailingStopPanel.setPipsProtecting(false);
                    }
                }
            } else if (type == OrderType.MARKET) {
                mainPanel.setPipDecimals(8);
                mainPanel.onQuote(quote);
                // The stop side view is removed for MARKET; updateStopViews adds it only for
                // ENTRY.
                if (stopSidePanel != null && tradingSettings != null && tradingSettings.isOrderStopSideSupported()) {
                    ((ViewGroup) rootView).removeView(stopSidePanel.getView());
                }
                // Without pips support, market orders re-enable the trailing pips toggle that
                // ENTRY disabled.
                if (tradingSettings != null && !tradingSettings.isProtectingDistancesInPipsSupported()) {
                    if (trailingStopPanel != null) {
                        trailingStopPanel.setPipsEnabled(true);
                    }
                }
            }
        }
        // canExecute(false) skips the mandatory-field check, so this reports only the current
        // state.
        if (listener != null) {
            listener.setOrderEnabled(canExecute(false));
        }
        applyPrecision();
    }

    public void onPriceChanged(ItemSelector.SelectorItem selected) {
    }

    /**
     * A side chosen on the main panel updates every panel, then the stop side indicator for that
     * side.
     */
    @Override
    public void onSideChanged(OrderSide side) {
        setSide(side);
        refreshStopSide();
    }

    @Override
    public void onStopPriceChanged(double stopPrice) {
    }

    /**
     * Stores the quote and pushes it to the main, protection, trailing, stop-limit and leg panels.
     * quoteReceived is set before the pending settings are applied, so applyQuote uses them
     * instead of storing them again.
     */
    public void setQuote(Quote2 quote) {
        this.quote = quote;
        mainPanel.onQuote(quote);
        if (protectDistancesPanel != null) {
            protectDistancesPanel.onQuoteChanged(quote);
        }
        if (trailingStopPanel != null) {
            trailingStopPanel.onQuoteChanged(quote);
        }
        if (stopLimitPanel != null) {
            stopLimitPanel.onQuoteChanged(quote);
        }
        if (legs != null) {
            for (LegPanel leg : (List<LegPanel>) legs) {
                leg.setLegQuote(quote);
            }
        }
        quoteReceived = true;
        if (pendingQuote != null) {
            applyQuote(pendingQuote);
            pendingQuote = null;
        }
    }

    /**
     * Adds or refreshes an item without changing the selection; updatePriceInfo below selects the
     * item.
     */
    public void setPriceInfo(ItemSelector.SelectorItem item) {
        priceSelector.addOrUpdateItem(item);
    }

    public void updatePriceInfo(ItemSelector.SelectorItem item) {
        priceSelector.setSelectedItem(item);
    }

    /**
     * Passes the list on to the main panel's setTrackSymbols when the main panel exists.
     */
    public void setTrailingTypes(List types) {
        if (mainPanel != null) {
            mainPanel.setTrackSymbols(types);
        }
    }

    /**
     * The fields' minimum width follows the price selector's spinner (getSpinnerWidth, in
     * pixels); 0, before layout, leaves them unchanged. Their decimals stay the instrument's.
     */
    public void applyPrecision() {
        int decimals = priceSelector.getSpinnerWidth();
        if (decimals != 0) {
            if (mainPanel != null) {
                mainPanel.setDecimals(decimals);
            }
            if (protectDistancesPanel != null) {
                protectDistancesPanel.setDecimals(decimals);
            }
            if (trailingStopPanel != null) {
                trailingStopPanel.setPrecision(decimals);
            }
        }
    }

    public void setQuantity(double quantity) {
        mainPanel.setQuantity(quantity);
    }

    /**
     * Pushes a new side to every panel. uiOnly is true when no price item is selected or when the
     * selection is the ID_NONE item, and each panel receives that flag.
     */
    public void setSide(OrderSide side) {
        if (this.side == side) {
            return;
        }
        this.side = side;
        ItemSelector.SelectorItem selected = priceSelector.getSelectedItem();
        boolean uiOnly = selected == null || selected.getKey().equals(ItemSelector.SelectorItem.ID_NONE);
        mainPanel.setSideAndUpdate(side, uiOnly);
        if (protectDistancesPanel != null) {
            protectDistancesPanel.setSide(side, uiOnly);
        }
        if (trailingStopPanel != null) {
            trailingStopPanel.setSide(side, uiOnly);
        }
        if (stopLimitPanel != null) {
            stopLimitPanel.setSide(side, uiOnly);
        }
        // When OCO settings forbid different sides, the legs follow the main side.
        if (legs != null && tradingSettings.getOCOSettings() != null) {
            if (!tradingSettings.getOCOSettings().isDifferentSidesSupported()) {
                for (LegPanel leg : (List<LegPanel>) legs) {
                    leg.setLegSide(side);
                    leg.updateLegStopState();
                }
            }
        }
    }

    /**
     * The main panel receives the value through setExpiry; the other panels receive it through
     * setTimeInForce.
     */
    public void setTimeInForce(OrderTimeInForceType timeInForce) {
        if (trailingStopPanel != null) {
            trailingStopPanel.setTimeInForce(timeInForce);
        }
        if (stopLimitPanel != null) {
            stopLimitPanel.setTimeInForce(timeInForce);
        }
        if (protectDistancesPanel != null) {
            protectDistancesPanel.setTimeInForce(timeInForce);
        }
        if (mainPanel != null) {
            mainPanel.setExpiry(timeInForce);
        }

    }

    /**
     * Only the trailing and stop-limit panels carry trailing settings.
     */
    public void setTrailing(TrailingType type, double trailingPoints) {
        if (trailingStopPanel != null) {
            trailingStopPanel.selectTrailing(type, trailingPoints);
        }
        if (stopLimitPanel != null) {
            stopLimitPanel.selectTrailing(type, trailingPoints);
        }
    }

    @Override
    public void onValueChanged2(double value) {
    }

    /**
     * Enables the trailing pips toggle when the protection panel reports it enabled or the
     * trailing stop is on auto price; it does nothing without pips support.
     */
    @Override
    public void onPipsEnabledChanged(boolean enabled) {
        if (!supportsPipsProtection(tradingSettings)) {
            return;
        }
        if (trailingStopPanel != null) {
            trailingStopPanel.setPipsEnabled(enabled || trailingStopPanel.isPriceAuto());
        }
    }

    /**
     * The trailing state always reaches the trailing panel, while the pips toggles change only
     * with pips support. The trailing toggle stays enabled while the limit price is valid, even
     * when trailing is turned off.
     */
    @Override
    public void onTrailingEnabledChanged(boolean enabled) {
        if (trailingStopPanel != null) {
            trailingStopPanel.setTrailingEnabled(enabled);
        }
        if (!supportsPipsProtection(tradingSettings)) {
            return;
        }
        if (trailingStopPanel != null) {
            trailingStopPanel.setPipsEnabled(enabled || protectDistancesPanel.isPriceValid());
        }
        if (stopLimitPanel != null) {
            stopLimitPanel.setPipsEnabled(enabled);
        }
    }

    public void showPriceSelector() {
        priceSelector.getView().setVisibility(View.VISIBLE);
    }

    /**
     * Protection availability for the type currently selected, as decided by isOrderTypeAvailable.
     */
    public final boolean canUseProtection() {
        return isOrderTypeAvailable(account, instrument, getOrderType(), settings);
    }

    /**
     * Marks the stop side indicator active when the main price is on the trigger side: for BUY it
     * must be above the quote source's label 11, otherwise below its label 10, each parsed as a
     * double. Example: BUY at 1.2050 against a label 11 of 1.2040 shows active, and 1.2030 shows
     * inactive. Any exception, such as a null quote before setQuote or an unparsable label, leaves
     * the indicator unchanged.
     */
    public final void refreshStopSide() {
        if (priceSelector != null) {
            applyPrecision();
        }
        if (stopSidePanel != null) {
            if (mainPanel != null) {
                double price = mainPanel.getPrice();
                try {
                    if (mainPanel.getSide() == OrderSide.BUY) {
                        if (price > Double.parseDouble(quote.getSource().labelOf((short) 11))) {
                            stopSidePanel.showSideActive();
                        } else {
                            stopSidePanel.showSideInactive();
                        }
                    } else {
                        if (price < Double.parseDouble(quote.getSource().labelOf((short) 10))) {
                            stopSidePanel.showSideActive();
                        } else {
                            stopSidePanel.showSideInactive();
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * For OCO each leg must pass its own check, always without mandatory fields, before the main
     * panel is checked with the requested flag. A missing main panel gives false.
     */
    @Override
    public boolean canExecute(boolean mandatoryFieldCheck) {
        if (isOco()) {
            if (legs != null) {
                for (LegPanel leg : (List<LegPanel>) legs) {
                    if (!leg.canExecute(false)) {
                        return false;
                    }
                }
            }
        }
        return mainPanel != null && mainPanel.canExecute(mandatoryFieldCheck);
    }

    /**
     * Passes the listener on to every sub-panel and leg, including those built while the listener
     * was still null.
     */
    @Override
    public void setListener(OrderStateListener listener) {
        super.setListener(listener);
        if (mainPanel != null) {
            mainPanel.setListener(listener);
        }
        if (protectDistancesPanel != null) {
            protectDistancesPanel.setListener(listener);
        }
        if (trailingStopPanel != null) {
            trailingStopPanel.setListener(listener);
        }
        if (stopLimitPanel != null) {
            stopLimitPanel.setListener(listener);
        }
        if (legs != null) {
            for (LegPanel leg : (List<LegPanel>) legs) {
                leg.setListener(listener);
            }
        }
    }

    /**
     * createLegView returns each leg's cached view, so this removes the same instances that
     * addLegViews added.
     */
    public final void removeLegViews() {
        if (legs == null) {
            return;
        }
        for (LegPanel leg : (List<LegPanel>) legs) {
            ((ViewGroup) rootView).removeView(leg.createLegView());
        }
    }

    /**
     * Detaches all four stop-related views; ViewGroup.removeView leaves the layout unchanged for a
     * view that is not its child.
     */
    public final void removeStopViews() {
        if (stopSidePanel != null) {
            ((ViewGroup) rootView).removeView(stopSidePanel.getView());
        }
        if (trailingStopPanel != null) {
            ((ViewGroup) rootView).removeView(trailingStopPanel.getView2());
        }
        if (protectDistancesPanel != null) {
            ((ViewGroup) rootView).removeView(protectDistancesPanel.buildView());
        }
        if (stopLimitPanel != null) {
            ((ViewGroup) rootView).removeView(stopLimitPanel.getView2());
        }
    }

    /**
     * Adds whichever stop views are allowed and not yet attached, giving each view an id from
     * viewIdCounter if it has none. Nothing is added unless protection or stop-limit is available.
     */
    public final void updateStopViews() {
        VeldeFenTradingSettings tradingSettings = settings.getTradingSettings(account);
        if (tradingSettings == null) {
            return;
        }
        OrderType orderType = getOrderType();

        if (canUseProtection() || isStopLimitAvailable()) {
            if (stopSidePanel != null && stopSidePanel.getView().getParent() == null) {
                // The stop side view goes just before the first existing protection, trailing or
                // stop-limit view. If that view is not in the layout, indexOfChild gives -1 and
                // addView appends at the end.
                if (orderType == OrderType.ENTRY && tradingSettings.isOrderStopSideSupported()) {
                    View view = stopSidePanel.getView();
                    if (view.getId() == View.NO_ID) {
                        view.setId(viewIdCounter++);
                    }
                    int index = -1;
                    if (protectDistancesPanel != null) {
                        index = ((ViewGroup) rootView).indexOfChild(protectDistancesPanel.buildView());
                    } else if (trailingStopPanel != null) {
                        index = ((ViewGroup) rootView).indexOfChild(trailingStopPanel.getView2());
                    } else if (stopLimitPanel != null) {
                        index = ((ViewGroup) rootView).indexOfChild(stopLimitPanel.getView2());
                    }
                    ((ViewGroup) rootView).addView(view, index);
                }
            }
            // The stop-limit view is never added for MARKET; it goes before the protection view
            // when that is attached, and at the end otherwise.
            if (orderType != OrderType.MARKET) {
                if (stopLimitPanel != null && stopLimitPanel.getView2().getParent() == null) {
                    View view = stopLimitPanel.getView2();
                    if (view.getId() == View.NO_ID) {
                        view.setId(viewIdCounter++);
                    }
                    if (protectDistancesPanel != null && protectDistancesPanel.buildView().getParent() != null) {
                        ((ViewGroup) rootView).addView(view, ((ViewGroup) rootView).indexOfChild(protectDistancesPanel.buildView()));
                    } else {
                        ((ViewGroup) rootView).addView(view);
                    }
                }
            }

            // Protection and then trailing are appended, in that order.
            if (canUseProtection()) {
                if (protectDistancesPanel != null && protectDistancesPanel.buildView().getParent() == null) {
                    View view = protectDistancesPanel.buildView();
                    if (view.getId() == View.NO_ID) {
                        view.setId(viewIdCounter++);
                    }
                    ((ViewGroup) rootView).addView(view);
                }
                if (trailingStopPanel != null && trailingStopPanel.getView2().getParent() == null) {
                    View view = trailingStopPanel.getView2();
                    if (view.getId() == View.NO_ID) {
                        view.setId(viewIdCounter++);
                    }
                    ((ViewGroup) rootView).addView(view);
                }
            }
        }
    }

    /**
     * Appends each leg's view. The views must not have a parent yet, because ViewGroup.addView
     * throws for a child that already has one.
     */
    public final void addLegViews() {
        if (legs == null) {
            createLegs();
        }
        for (LegPanel leg : (List<LegPanel>) legs) {
            ((ViewGroup) rootView).addView(leg.createLegView());
        }
    }

    /**
     * True only for ENTRY with stop-limit support. With order entitlements and an entitlement for
     * the symbol, STOP_LIMIT durations are also required; no entitlement for the symbol leaves the
     * result true.
     */
    public final boolean isStopLimitAvailable() {
        if (getOrderType() != OrderType.ENTRY) {
            return false;
        }
        if (!tradingSettings.isStopLimitOrderSupported()) {
            return false;
        }
        if (tradingSettings.supportsOrderEntitlements()) {
            if (settings.getEntitlement(account, instrument.getSymbol()) != null) {
                return settings.getEntitlement(account, instrument.getSymbol()).getDurations(com.veldefen.trade.commons.order.OrderType.STOP_LIMIT) != null;
            }
        }
        return true;
    }

    /**
     * One OCO leg, with its own side, price, stop side, stop-limit, protection and trailing
     * panels. Quantity, duration, track symbol, the starting side and the quote come from the
     * enclosing panel. As an inner class it reads the outer fields legs, side, quote, mainPanel
     * and viewIdCounter directly.
     */
    public class LegPanel extends OrderContext implements OrderProtectionBase.Listener {

        /**
         * 1 or 2 when created by createLegs; it is shown in the leg's label.
         */
        public final int legIndex;
        /**
         * Root view built and cached by createLegView.
         */
        public View legPricePanel;

        /**
         * Separator line beside the label, sized in the root's onLayout.
         */
        public View legView;
        public TextView legPriceLabel;
        public OrderPricePanel legOrderPanel;

        public ProtectingDistancesPanel legProtectPanel;

        public OrderEntryPanel legTrailingPanel;

        public OrderEntryPanel legStopLimitPanel;

        public StopSideView legStopSidePanel;

        /**
         * Holds whatever ViewStyles.isRtl() returns; when true, the separator also gets an END_OF
         * rule and a left margin.
         */
        public boolean compactLegLayout = ViewStyles.isRtl();

        /**
         * Builds its panels in the constructor, so the enclosing panel's tradingSettings and type
         * selector must already exist.
         */
        public LegPanel(Context context, InstrumentInformation instrument,
                        VeldeFenTradingAccount account, int legIndex, TradingAccountService settings) {
            super(context, instrument, account, settings);
            this.legIndex = legIndex;
            buildLayout();
        }

        private void buildLayout() {
            // Stop side support is read from the enclosing panel's settings; the other checks
            // below use a fresh lookup.
            if (AbstractOrderPanel.this.tradingSettings.isOrderStopSideSupported()) {
                legStopSidePanel = new StopSideView(context, null, null);
            }
            // Quantity changes refresh this leg's stop side indicator.
            legOrderPanel = new OrderPricePanel(context, instrument, account, settings) {
                @Override
                public void onAmountChanged(double quantity) {
                    super.onAmountChanged(quantity);
                    updateLegStopState();
                }
            };
            // New legs start on the enclosing panel's current side, if it has one.
            if (side != null) {
                legOrderPanel.setSideAndUpdate(side, true);
            }
            // Volume and duration are hidden because buildLegOrder takes both from the main panel.
            legOrderPanel.setVolumeVisibility(View.GONE);
            legOrderPanel.setDurationVisibility(View.GONE);
            // Side changes on a leg report back together with whether it is the first leg; the
            // state listener is set separately right after.
            legOrderPanel.setListener((OrderSideSelector.OrderSideListener) side -> {
                onLegSideChanged(side, legs.indexOf(LegPanel.this) == 0);
            });
            legOrderPanel.setListener(listener);
            legOrderPanel.hideExpiry();
            VeldeFenTradingSettings tradingSettings = settings.getTradingSettings(account);
            if (tradingSettings != null) {
                if (tradingSettings.isStopLimitOrderSupported()) {
                    legStopLimitPanel = new OrderEntryPanel(context, instrument, account, settings, false);
                    legStopLimitPanel.setProtectionListener(this);
                    legStopLimitPanel.setListener(listener);
                }
                // Protection and trailing panels exist only when protection is available for the
                // type selected at the time the leg is built.
                if (canUseProtection()) {
                    legProtectPanel = new ProtectingDistancesPanel(context, instrument, account, settings, false);
                    legTrailingPanel = new OrderEntryPanel(context, instrument, account, settings, false);
                    legProtectPanel.setProtectionListener(this);
                    legProtectPanel.setListener(listener);
                    legTrailingPanel.setProtectionListener(this);
                    legTrailingPanel.setListener(listener);
                }
            }
            if (legProtectPanel != null) {
                legProtectPanel.hideQuantity();
                legProtectPanel.hideSide();
                legProtectPanel.hideProtection();
                legProtectPanel.hideTimeInForce(View.GONE);
            }
            if (legTrailingPanel != null) {
                // Works like the main trailing toggle: the leg's protection flag follows it.
                legTrailingPanel.setPipsListener(pipsProtecting -> {
                    if (legProtectPanel != null) {
                        legProtectPanel.setProtectionChecked(pipsProtecting);
                    }
                    legTrailingPanel.setPipsProtecting(pipsProtecting);
                    if (pipsProtecting) {
                        legTrailingPanel.switchToPips();
                    } else {
                        legTrailingPanel.switchToPrice();
                    }
                });
                legTrailingPanel.hideSizeView();
                legTrailingPanel.hideSideView();
                legTrailingPanel.setTimeInForceVisibility(View.GONE);
            }
            if (legStopLimitPanel != null) {
                legStopLimitPanel.setPipsListener(pips -> {
                    legStopLimitPanel.setPipsProtecting(pips);
                    if (pips) {
                        legStopLimitPanel.switchToPips();
                    } else {
                        legStopLimitPanel.switchToPrice();
                    }
                });
                legStopLimitPanel.hideSizeView();
                legStopLimitPanel.hideSideView();
                legStopLimitPanel.setTimeInForceVisibility(View.GONE);
            }
            // The trailing pips toggle starts enabled only when the stop auto price is on and the
            // limit price is valid.
            if (legProtectPanel != null && legTrailingPanel != null) {
                legTrailingPanel.setPipsEnabled(legTrailingPanel.isPriceAuto() && legProtectPanel.isPriceValid());
            }
            // Without pips support the leg's stop and stop-limit toggles are forced off and
            // hidden, while the protection panel's flag is only cleared.
            if (!supportsPipsProtection(tradingSettings)) {
                if (legTrailingPanel != null) {
                    legTrailingPanel.setPipsProtecting(false);
                    legTrailingPanel.setPipsEnabled(false);
                    legTrailingPanel.hidePipsToggle();
                }
                if (legProtectPanel != null) {
                    legProtectPanel.setProtectionChecked(false);
                }
                if (legStopLimitPanel != null) {
                    legStopLimitPanel.setPipsProtecting(false);
                    legStopLimitPanel.setPipsEnabled(false);
                    legStopLimitPanel.hidePipsToggle();
                }
            } else {
                if (legTrailingPanel != null) {
                    legTrailingPanel.showPipsToggle();
                }
                if (legStopLimitPanel != null) {
                    legStopLimitPanel.showPipsToggle();
                }
            }
        }

        /**
         * Follows the enclosing panel's rule, but without the pips-support check.
         */
        @Override
        public void onPipsEnabledChanged(boolean enabled) {
            if (legTrailingPanel != null) {
                legTrailingPanel.setPipsEnabled(enabled || legTrailingPanel.isPriceAuto());
            }
        }

        /**
         * The pips toggle stays enabled while the leg's limit price is valid.
         */
        @Override
        public void onTrailingEnabledChanged(boolean enabled) {
            if (legTrailingPanel != null) {
                legTrailingPanel.setTrailingEnabled(enabled);
            }
            if (legTrailingPanel != null) {
                legTrailingPanel.setPipsEnabled(enabled || legProtectPanel.isPriceValid());
            }
        }

        @Override
        public void onAmountChanged(double amount) {

        }

        @Override
        public void onStopPriceChanged(double stopPrice) {

        }

        /**
         * Pushes a quote to the leg's panels; the leg's stop side indicator reads the enclosing
         * panel's quote field instead.
         */
        public void setLegQuote(Quote2 quote) {
            legOrderPanel.onQuote(quote);
            if (legProtectPanel != null) {
                legProtectPanel.onQuoteChanged(quote);
            }
            if (legTrailingPanel != null) {
                legTrailingPanel.onQuoteChanged(quote);
            }
            if (legStopLimitPanel != null) {
                legStopLimitPanel.onQuoteChanged(quote);
            }
        }

        /**
         * Combines the leg's side and price with the main panel's quantity and duration.
         * Protection fields come from the leg panels whenever they exist, without the visibility
         * test that buildOrder uses. Because time in force comes from the main panel, a GTD or GTT
         * duration takes its expiry from the leg panel's date.
         */
        public OrderRequest buildLegOrder() {
            OrderRequest leg = new OrderRequest(instrument, legOrderPanel.getSide(), mainPanel.getQuantity(), mainPanel.getDuration(), legOrderPanel.getPrice());
            if (settings.isAccountFlagged(account)) {
                leg.setTrackSymbol(mainPanel.getTrackSymbol());
            }
            if (legProtectPanel != null) {
                leg.setLimitInPips(legProtectPanel.isProtectionChecked());
                leg.setLimitEnabled(legProtectPanel.isPriceValid());
                leg.setLimitValue(legProtectPanel.getPrice3());
            }
            if (legTrailingPanel != null) {
                leg.setStopInPips(legTrailingPanel.isPipsProtected());
                leg.setStopEnabled(legTrailingPanel.isPriceAuto());
                leg.setStopValue(legTrailingPanel.getPrice2());
                if (legTrailingPanel.isTrailingPipsSet()) {
                    leg.setTrailingPoints(legTrailingPanel.getTrailingValue());
                    leg.setTrailingType(legTrailingPanel.getTrailingType());
                }
            }
            if (legStopLimitPanel != null && legStopLimitPanel.isPriceAuto()) {
                leg.setMaxFillPrice(legStopLimitPanel.getPrice2());
            }
            if (leg.getTimeInForce() == OrderTimeInForceType.GTD || leg.getTimeInForce() == OrderTimeInForceType.GTT) {
                leg.setExpiry(legOrderPanel.getExpiryDate());
            }
            if (legStopSidePanel != null && legStopSidePanel.getSide() != null) {
                leg.setTriggerSide(legStopSidePanel.getSide());
            }
            return leg;
        }

        public void setLegSide(OrderSide side) {
            legOrderPanel.setSide(side);
        }

        @Override
        public void setListener(OrderStateListener listener) {
            super.setListener(listener);
            if (legOrderPanel != null) {
                legOrderPanel.setListener(listener);
            }
            if (legProtectPanel != null) {
                legProtectPanel.setListener(listener);
            }
            if (legTrailingPanel != null) {
                legTrailingPanel.setListener(listener);
            }
            if (legStopLimitPanel != null) {
                legStopLimitPanel.setListener(listener);
            }
        }

        /**
         * Builds the leg view once and caches it in legPricePanel. Children are stacked in a
         * RelativeLayout by fixed ids: the label is 1, the order panel is 2 below it, then stop
         * side, stop-limit, protection and trailing take ids from 3 upward, each placed below the
         * previous one present. Example: with only stop side and trailing present, stop side gets
         * 3 below 2 and trailing gets 4 below 3.
         */
        public View createLegView() {
            if (legPricePanel != null) {
                return legPricePanel;
            }
            RelativeLayout view = new RelativeLayout(context) {
                @Override
                public void onLayout(boolean changed, int left, int top, int right, int bottom) {
                    super.onLayout(changed, left, top, right, bottom);
                    // After a layout change the separator runs from the label's right edge to the
                    // right edge passed in, is one density unit tall, and is lowered by half the
                    // label height. Example: right 1080, label right 200, density 2.0 and label
                    // height 40 give width 880, height 2 and top margin 20.
                    if (changed) {
                        RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) legView.getLayoutParams();
                        viewParams.width = right - legPriceLabel.getRight();
                        viewParams.height = (int) (AbstractBaseApplication.density * 1.0F);
                        viewParams.topMargin = legPriceLabel.getHeight() / 2;
                        legView.requestLayout();
                    }
                }
            };
            // The id comes from the enclosing panel's counter; the fixed child ids below are
            // resolved among this layout's own children.
            view.setId(viewIdCounter++);
            RelativeLayout.LayoutParams params;

            // Line
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            legView = new View(context);
            legView.setBackgroundColor(AppNavigation.getAppState().getPalette().getSeparatorColor());
            // Refers to id 1, which the label receives below.
            params.addRule(RelativeLayout.RIGHT_OF, 1);
            params.topMargin = (int) context.getResources().getDimension(DimenRes.lineMargin);
            params.rightMargin = (int) context.getResources().getDimension(DimenRes.lineMargin);
            if (compactLegLayout) {
                params.addRule(RelativeLayout.END_OF, 1);
                params.leftMargin = (int) context.getResources().getDimension(DimenRes.lineMargin);
            }
            view.addView(legView, params);

            // Label
            legPriceLabel = ViewStyles.createLabel(context, AbstractBaseApplication.resources.getString(StringRes.legLabel) + " " + legIndex);
            legPriceLabel.setTextColor(AppNavigation.getAppState().getLabelColor());
            legPriceLabel.setId(1);
            int paddingLegPanel = (int) context.getResources().getDimension(DimenRes.labelPadding);
            legPriceLabel.setPadding(paddingLegPanel, 0, paddingLegPanel, 0);

            view.addView(legPriceLabel);

            // Panel
            View panel = legOrderPanel.getLayout();
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, 1);
            panel.setId(2);
            view.addView(panel, params);
            // Next free child id after the label (1) and the order panel (2).
            int id = 3;
            if (legStopSidePanel != null) {
                View sideView = legStopSidePanel.getView();
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, id - 1);
                sideView.setId(id);
                view.addView(sideView, params);
                id++;
            }
            if (legStopLimitPanel != null) {
                View leView = legStopLimitPanel.getView2();
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, id - 1);
                leView.setId(id);
                view.addView(leView, params);
                id++;
            }
            if (legProtectPanel != null) {
                View pView = legProtectPanel.buildView();
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, id - 1);
                pView.setId(id);
                view.addView(pView, params);
                id++;
            }
            if (legTrailingPanel != null) {
                View tView = legTrailingPanel.getView2();
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, id - 1);
                tView.setId(id);
                view.addView(tView, params);
            }
            legPricePanel = view;
            return view;
        }

        /**
         * Applies the same rule as refreshStopSide, but compares this leg's price and side with
         * the enclosing panel's quote.
         */
        private void updateLegStopState() {
            if (legStopSidePanel != null) {
                if (legOrderPanel != null) {
                    double price = legOrderPanel.getPrice();
                    try {
                        if (legOrderPanel.getSide() == OrderSide.BUY) {
                            if (price > Double.parseDouble(quote.getSource().labelOf((short) 11))) {
                                legStopSidePanel.showSideActive();
                            } else {
                                legStopSidePanel.showSideInactive();
                            }
                        } else {
                            if (price < Double.parseDouble(quote.getSource().labelOf((short) 10))) {
                                legStopSidePanel.showSideActive();
                            } else {
                                legStopSidePanel.showSideInactive();
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }
}
