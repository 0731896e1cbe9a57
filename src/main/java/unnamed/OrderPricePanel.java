/*
 * Builds the input form for placing or editing one order: side, quantity, optional nominal amount,
 * optional track, price, time in force and expiry. Both constructors run initialize, which seeds
 * every control from an existing order request or, for a new order, from the instrument and the
 * account's trading settings. The panel is also the callback target of its controls. getLayout
 * stacks the views once, setListener wires the order-state listener into the fields, quotes fill a
 * new order's price, and canExecute validates before submission.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderPricePanel extends OrderContext implements ValueSliderControl.ValueListener, AmountInputController.ValueListener, TimeInForceControl.TimeInForceListener, LabeledSlider.ValueListener {

    public VeldeFenTradingSettings settings4;

    public OrderSideSelector sideSelector;

    public ValueSliderControl volumeInput;

    public OrderFieldsListener nominalInput;

    public LabeledSlider priceInput;

    public TimeInForceControl durationSelector;

    public FilterSpinnerComponent trackSelector;

    public ExpiryDateField expiryDateSelector;

    public LinearLayout layout;

    public Quote2 lastQuote;
    public boolean nominalVolumeEnabled;
    public boolean nominalUsesStepper;

    public OrderPricePanel(Context context, OrderRequest source, VeldeFenTradingAccount account, TradingAccountService settings) {
        super(context, source, account, settings);
        initialize();
    }

    public OrderPricePanel(Context context, InstrumentInformation instrument, VeldeFenTradingAccount account, TradingAccountService settings) {
        super(context, instrument, account, settings);
        initialize();
    }

    public final void initialize() {
        double amount;
        double price;
        OrderTimeInForceType duration = null;

        // Both flags stay false for other contexts, so no nominal input is created.
        if (context instanceof BaseActivity) {
            nominalVolumeEnabled = ((BaseActivity)context).getAppInstance().isLandscapeOnly();
            nominalUsesStepper = ((BaseActivity)context).getAppInstance().isPushRegistered();
        }

        settings4 = settings.getTradingSettings(account);
        // An existing request supplies amount, time in force and price. A new order starts at the
        // minimum order size and price 0, with the settings' default market duration, or no
        // duration when there are no settings.
        if (instrumentSource != null) {
            amount = instrumentSource.getAmount();
            duration = instrumentSource.getTimeInForce();
            price = instrumentSource.getPrice();
        } else {
            amount = instrument.getMinOrderSize();
            if (settings4 != null) {
                final boolean tracksEnabled = settings.getAccountInfo(account).isTracksEnabled();

                // The track selector exists only for new orders whose settings allow hedging
                // control, with tracks enabled and the account flagged.
                if (settings4.isHedgingControllable() && tracksEnabled && settings.isAccountFlagged(account)) {
                    trackSelector = new FilterSpinnerComponent(context);
                }

                duration = settings4.getDefaultMarketOrderDuration();
            }
            price = 0;
        }

        // sideSelector
        sideSelector = new OrderSideSelector(context, null, instrumentSource == null ? OrderSide.BUY : instrumentSource.getSide());

        // volumeInput
        volumeInput = new ValueSliderControl(context, this, amount, instrument.getMinOrderSize());

        // nominalInput
        if (nominalVolumeEnabled) {
            // With the stepper, the panel receives entered amounts through onAmountChanged.
            // Otherwise a NominalVolumeView shows the amount in the instrument's nominal unit.
            if (nominalUsesStepper) {
                nominalInput = new AmountInputController(context, this, amount, instrument.getMinOrderSize());
            } else {
                nominalInput = new NominalVolumeView(context, amount, instrument.getNominalVolumeUnit());
            }
        }

        // disable volume editing if required
        if (instrumentSource != null && !StringUtils3.isBlank(instrumentSource.getOrder().getOrderID()) && settings4 != null && !settings4.isOrderQuantityChangeSupported()) {
            // Quantity is locked only when editing an order with a non-blank id whose settings
            // reject quantity changes. The nominal input is locked along with it.
            volumeInput.setEnabled(false);
            if (nominalVolumeEnabled) {
                nominalInput.setEnabled(false);
            }
        }

        // priceInput
        priceInput = new LabeledSlider(context, this, Math.pow(10, -instrument.getPipDecimals()) * 1, instrument.getAllDecimals());

        // The side can only be chosen for a new order. The price slider steps by one pip, 10 to
        // the minus pip decimals, so 4 pip decimals give 0.0001. A new order's price starts at 0,
        // which lets onQuote fill it later.
        sideSelector.setEnabled(instrumentSource == null);
        priceInput.setValueSilently(price);

        volumeInput.setLabel(AppGlobals.resources.getString(StringRes.amountLabel));
        volumeInput.updateSlider(instrument.getMinOrderSize());
        volumeInput.setSliderValue(instrument.getMaxOrderSize());

        if (nominalInput != null && nominalUsesStepper) {
            nominalInput.setTrailingDistance(instrument.getMinOrderSize());
            nominalInput.setStopLoss(instrument.getMaxOrderSize());
        }

        // durationSelector
        if (instrumentSource == null) {
            // New orders offer the market durations and edits offer the entry durations.
            final List<OrderTimeInForceType> durations = getMarketDurations(settings4);
            durationSelector = new TimeInForceControl(context, this, duration, durations);

            // expiryDateSelector
            expiryDateSelector = new ExpiryDateField(context, instrumentSource == null ? null : instrumentSource.getOrder().getExpiryDate());
            // Called only after the expiry field exists, since onTimeInForceChanged skips the
            // visibility update while it is null.
            this.onTimeInForceChanged(durationSelector.getSelectedType());
        } else {
            // Editing starts the expiry field from the order's own expiry date.
            final List<OrderTimeInForceType> durations = getEntryDurations(settings4);
            durationSelector = new TimeInForceControl(context, this, duration, durations);

            // expiryDateSelector
            expiryDateSelector = new ExpiryDateField(context, instrumentSource == null ? null : instrumentSource.getOrder().getExpiryDate());
            this.onTimeInForceChanged(durationSelector.getSelectedType());
        }

        final int decimals = volumeInput.getDecimals();
        durationSelector.setSpinnerMinWidth(decimals);
    }

    public LinearLayout getLayout() {
        // Built on the first call and cached. The addView order is the top-to-bottom order on
        // screen.
        if (layout != null) {
            return layout;
        }

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(sideSelector.getView());
        layout.addView(volumeInput.getView());

        if (nominalInput != null) {
            layout.addView(nominalInput.getView());
        }

        if (trackSelector != null) {
            layout.addView(trackSelector.getView());
        }

        layout.addView(priceInput.getView());
        layout.addView(durationSelector.getView());

        if (expiryDateSelector != null) {
            layout.addView(expiryDateSelector.getView());
        }

        return layout;
    }

    @Override
    public void setListener(OrderStateListener listener) {
        super.setListener(listener);
        // initialize always creates the expiry field, so it is not null-checked. For
        // AmountInputController, setPriceListener reports its validity to the listener
        // immediately.
        expiryDateSelector.setListener(listener);
        volumeInput.setValueListener(listener);

        if (nominalInput != null) {
            nominalInput.setPriceListener(listener);
        }
    }

    public void onQuote(Quote2 quote) {
        // The quote is always kept for setSideAndUpdate. The price is filled only for a new order
        // whose price is still 0, so a price already set is not overwritten by later quotes.
        lastQuote = quote;

        if (instrumentSource != null || priceInput.getValue() != 0) {
            return;
        }

        try {
            // A quote field that does not parse as a number leaves the price as it was.
            updatePriceFromQuote(quote);

        } catch (NumberFormatException e) {
            // ignore
        }
    }

    public void setQuantity(final double quantity) {
        volumeInput.setValue(quantity);
    }

    public double getQuantity() {
        return volumeInput.getValue();
    }

    public List<OrderTimeInForceType> getEntryDurations(VeldeFenTradingSettings settings) {
        List<OrderTimeInForceType> d = new ArrayList<>();
        // Without settings or supported entry durations, the list falls back to GTC and DAY. If
        // entitlements are supported and the symbol has one, its LIMIT durations take precedence.
        // Each path builds a new list.
        if (settings == null || settings.getSupportedEntryOrderDurations(instrument) == null) {
            d.add(OrderTimeInForceType.GTC);
            d.add(OrderTimeInForceType.DAY);

        } else if (settings.supportsOrderEntitlements() && this.settings.getEntitlement(account, instrument.getSymbol()) != null) {
            d.addAll(this.settings.getEntitlement(account, instrument.getSymbol()).getDurations(OrderType.LIMIT));
        } else {
            d.addAll(settings.getSupportedEntryOrderDurations(instrument));
        }
        return d;
    }

    public Date getExpiryDate() {
        return expiryDateSelector == null ? null : expiryDateSelector.getDate();
    }

    public List<OrderTimeInForceType> getMarketDurations(VeldeFenTradingSettings settings) {
        // Same precedence as getEntryDurations but with MARKET durations. Having no settings gives
        // an empty list rather than defaults.
        if (settings == null) {
            return new ArrayList<>();
        } else if (settings.supportsOrderEntitlements() && this.settings.getEntitlement(account, instrument.getSymbol()) != null) {
            return this.settings.getEntitlement(account, instrument.getSymbol()).getDurations(OrderType.MARKET);
        }
        return settings.getSupportedMarketOrderDurations(instrument);
    }

    public OrderTimeInForceType getDuration() {
        return durationSelector.getSelectedType();
    }

    public OrderSide getSide() {
        return sideSelector.getSide();
    }

    public double getPrice() {
        return priceInput.getValue();
    }

    public String getTrackSymbol() {
        // A selection in the track selector wins. Otherwise the symbol comes from the trading
        // settings, or is null when there are none.
        if (trackSelector == null || trackSelector.getSelectedValue() == null) {
            final VeldeFenTradingSettings settings = this.settings.getTradingSettings(account);
            return settings != null ? settings.getNewTrackSymbol() : null;
        }

        return trackSelector.getSelectedValue();
    }

    public void setListener(OrderSideSelector.OrderSideListener listener) {
        sideSelector.setListener(listener);
    }

    public void setTrackSymbols(List<String> options) {
        if (trackSelector != null) {
            trackSelector.setOptions(options);
        }
    }

    public void setSide(OrderSide side) {
        sideSelector.setSide(side);
    }

    public void setPrice(double price) {
        priceInput.setValueSilently(price);
    }

    /**
     * One width in pixels (the price selector's spinner) is the minimum of the duration spinner,
     * the volume field and the price field.
     */
    public void setDecimals(int decimals) {
        // One decimals count drives the duration spinner width, the volume precision index and the
        // price steps.
        durationSelector.setSpinnerMinWidth(decimals);
        volumeInput.setPrecisionIndex(decimals);
        priceInput.setSteps(decimals);
    }

    public void setPipDecimals(int pipDecimals) {
        priceInput.setPipDecimals(pipDecimals);
    }

    public void setDurations(List<OrderTimeInForceType> durations) {
        durationSelector.setOptions(durations);
    }

    @Override
    public boolean canExecute(boolean showErrors) {
        boolean valid = true;
        // The expiry date is checked only for GTD and GTT. The volume check runs even when the
        // expiry check fails, so both errors can show in one call.
        if (getDuration() == OrderTimeInForceType.GTD || getDuration() == OrderTimeInForceType.GTT) {
            valid = expiryDateSelector.isValid(showErrors);
        }
        valid = (volumeInput == null || volumeInput.validate(showErrors)) && valid;

        return valid;
    }

    @Override
    public void onAmountChanged(double value) {

    }

    @Override
    public void onValueChanged2(double value) {
        if (nominalInput != null) {
            // Each volume change is converted to a nominal volume by the instrument. For
            // AmountInputController, setTakeProfit sets its value without calling its
            // ValueListener.
            nominalInput.setTakeProfit(instrument.getNominalVolume(value));
        }
    }

    @Override
    public void onPriceChanged(double value) {

    }

    @Override
    public void onTimeInForceChanged(OrderTimeInForceType type) {
        if (expiryDateSelector != null) {
            // The expiry field shows only when the chosen type is GTD or GTT and the options
            // include one of them, and its button only if GTT is offered. Example: with options
            // GTC and GTD and GTD chosen, the field shows without the button. Any other type hides
            // it.
            if (type == OrderTimeInForceType.GTD || type == OrderTimeInForceType.GTT) {
                if (supportsExpiryDate(durationSelector.getOptions())) {
                    expiryDateSelector.getView().setVisibility(View.VISIBLE);
                    expiryDateSelector.setButtonVisible(supportsGtt(durationSelector.getOptions()));
                    return;
                }
            }

            expiryDateSelector.getView().setVisibility(View.GONE);
        }
    }

    public static boolean supportsExpiryDate(List<OrderTimeInForceType> options) {
        return options != null && (options.contains(OrderTimeInForceType.GTD) || options.contains(OrderTimeInForceType.GTT));
    }

    public static boolean supportsGtt(List<OrderTimeInForceType> options) {
        return options != null && options.contains(OrderTimeInForceType.GTT);
    }

    public void setExpiry(OrderTimeInForceType type) {
        if (durationSelector != null) {
            durationSelector.applySelection(type);
        }
    }

    public void hideExpiry() {
        if (expiryDateSelector != null) {
            expiryDateSelector.getView().setVisibility(View.GONE);
        }
    }

    public void setSideVisibility(int visibility) {
        sideSelector.getView().setVisibility(visibility);
    }

    public void setDurationVisibility(int visibility) {
        durationSelector.getView().setVisibility(visibility);
    }

    public void setVolumeVisibility(final int visibility) {
        volumeInput.getView().setVisibility(visibility);
        if (nominalInput != null) {
            nominalInput.getView().setVisibility(visibility);
        }
    }

    public void setSideEnabled(boolean enabled) {
        sideSelector.setEnabled(enabled);
    }

    public void setSideAndUpdate(OrderSide side, boolean updatePrice) {
        // Unlike onQuote, this refills the price from the last quote for the new side even when a
        // price is already set.
        if (sideSelector != null) {
            sideSelector.setSide(side);
            if (updatePrice) {
                updatePriceFromQuote(lastQuote);
            }
        }
    }

    private void updatePriceFromQuote(Quote2 lastQuote) {
        if (lastQuote == null) {
            return;
        }

        // A buy reads one quote field and any other side reads another. Both go through
        // Double.parseDouble.
        if (sideSelector != null && sideSelector.getSide() == OrderSide.BUY) {
            priceInput.setValueSilently(Double.parseDouble(lastQuote.getSource().labelOf((short) 11)));
        } else {
            priceInput.setValueSilently(Double.parseDouble(lastQuote.getSource().labelOf((short) 10)));
        }
    }
}
