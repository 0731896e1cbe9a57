/*
 * Builds and drives an order protection panel: a side selector, an optional quantity slider, a
 * price control, a pips toggle, and optional time in force and expiry controls in one vertical
 * layout. The toggle switches the price control between two modes. applyBuyAdjustment converts the
 * shown value with calculatePips and shows two decimals. applySellAdjustment converts it with
 * calculateTargetPrice at the instrument's precision. Both work against currentPrice, which
 * onQuoteChanged seeds from the first usable quote while keeping parentOpenPrice current. Both
 * constructors run initControls, which must come before buildView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.BaseApplication;

import java.util.Date;

public class ProtectingDistancesPanel extends OrderProtectionBase implements TimeInForceControl.TimeInForceListener {

    public PriceControl priceControl;

    public OrderSideSelector sideControl;

    public PipsToggleView protectionControl;

    /**
     * Not created by initControls. While it is null, setTimeInForce and hideTimeInForce do nothing
     * and getTimeInForce returns null.
     */
    public TimeInForceControl timeInForceControl;

    public ExpiryDateField expiryControl;

    /**
     * Null unless initControls found quantity protection allowed and enabled. Every quantity
     * method checks for null.
     */
    public ValueSliderControl quantityControl;

    public View contentView;

    /**
     * The last quote passed to onQuoteChanged. setSide reuses it to re-read currentPrice for the
     * new side.
     */
    public Quote2 quote;

    public ProtectingDistancesPanel(Context context, OrderRequest order, VeldeFenTradingAccount account, TradingAccountService tradingService) {
        super(context, order, account, tradingService);
        initControls();
    }

    public ProtectingDistancesPanel(Context context, InstrumentInformation instrument, VeldeFenTradingAccount account, TradingAccountService tradingService, boolean isPosition) {
        super(context, instrument, account, tradingService, isPosition);
        initControls();
    }

    /**
     * Runs after the superclass has set instrumentSource, instrument, settings and account.
     * Whether instrumentSource is null decides the initial side, the price limits and which
     * controls are enabled.
     */
    private void initControls() {

        // create side control
        sideControl = new OrderSideSelector(context, null, (instrumentSource != null ? instrumentSource.getSide() : OrderSide.BUY));

        priceControl = new PriceControl(context, listener3);
        // Toggling on switches the price control to pips mode, and toggling off switches it to
        // price mode. Each switch converts the current value.
        protectionControl = new PipsToggleView(context, new PipsToggleView.PipsToggleListener() {
            @Override
            public void onToggle(boolean toggled) {
                if (toggled)
                    applyBuyAdjustment();
                else
                    applySellAdjustment();
            }
        }, (instrumentSource != null ? instrumentSource.isLimitPips() : true));

        // The side can be changed only when there is no instrumentSource.
        boolean isTransaction = instrumentSource == null ? true : false;
        sideControl.setEnabled(isTransaction);


        // update the controls
        double max;
        double stepSize = 1;
        int precision = 2;
        // With no source, the range is 0..100 in steps of 1 with two decimals. With a source not
        // in pips, the step is one pip and precision is all the instrument's decimals; for
        // example, 4 pip decimals give a step of 0.0001.
        if (instrumentSource == null) {
            // With useProtection set, the price is always enabled. Otherwise it follows the app's
            // auto-refresh setting.
            priceControl.setEnabledState(!useProtection ? ((BaseApplication) context.getApplicationContext()).isAutoRefreshEnabled() : true);
            max = 100;
        } else {
            currentPrice = instrumentSource.getPrice();
            if (!instrumentSource.isLimitPips()) {
                precision = instrument.getAllDecimals();
                stepSize = 1 * (Math.pow(10, -instrument.getPipDecimals()));
            }
            max = instrumentSource.getLimitDistance();
            priceControl.setEnabledState(instrumentSource.hasLimit());
        }

        priceControl.configure(max, stepSize, precision);


        // When the account's settings do not support pip distances, the toggle is unchecked,
        // disabled and hidden. With no settings, the toggle keeps its initial state.
        VeldeFenTradingSettings settings = this.settings.getTradingSettings(account);
        if (settings != null) {
            if (!settings.isProtectingDistancesInPipsSupported()) {
                protectionControl.setChecked(false);
                protectionControl.getView().setEnabled(false);
                protectionControl.getView().setVisibility(View.GONE);
            } else {
                protectionControl.getView().setVisibility(View.VISIBLE);
            }
        }

        // The slider's minimum is the source's limit amount, or the instrument's minimum order
        // size when there is no source.
        if (canProtectOrderQuantity() && isEnabled2()) {
            double min = instrumentSource != null ? instrumentSource.getLimitAmount() : instrument.getMinOrderSize();
            quantityControl = new ValueSliderControl(context, null, min, instrument.getMinOrderSize());
            quantityControl.setLabel(AppGlobals.resources.getString(StringRes.quantity));
            quantityControl.updateSlider(instrument.getMinOrderSize());
            quantityControl.setSliderValue(instrument.getMaxOrderSize());
            quantityControl.setValueListener(listener);
        }
    }

    /**
     * Uses quote field 10 when the side is BUY, and field 11 otherwise, including when sideControl
     * is null. A non-numeric label throws NumberFormatException, which the callers catch.
     */
    private void updateInitialPrice(Quote2 quote2) {
        if (quote2 == null) return;

        if (sideControl != null && sideControl.getSide() == OrderSide.BUY) {
            currentPrice = Double.parseDouble(quote2.getSource().labelOf((short) 10));
        } else {
            currentPrice = Double.parseDouble(quote2.getSource().labelOf((short) 11));
        }
    }

    public boolean isProtectionChecked() {
        return protectionControl.isChecked();
    }

    /**
     * quote2 must not be null. The reference price is refreshed on every quote, but entryPrice is
     * filled only while it is still 0. A quote field that does not parse leaves either as it was.
     */
    public void onQuoteChanged(Quote2 quote2) {

        // Stored before any parsing, so setSide can still use it after a parse fails.
        this.quote = quote2;

        try {
            if (sideControl != null && sideControl.getSide() == OrderSide.BUY) {
                parentOpenPrice = Double.parseDouble(quote2.getSource().labelOf((short) 10));
            } else {
                parentOpenPrice = Double.parseDouble(quote2.getSource().labelOf((short) 11));
            }
        } catch (NumberFormatException e) {
        }

        // A currentPrice of 0 means no reference yet. After seeding it, price mode is applied only
        // when the toggle is both disabled and unchecked, which turns the shown value into a
        // target price.
        if (currentPrice == 0) {
            try {
                updateInitialPrice(quote2);

                // apply adjust sell price...
                boolean adjust = !protectionControl.getView().isEnabled() && !protectionControl.isChecked();
                if (adjust) applySellAdjustment();

            } catch (NumberFormatException e) {
            }
        }
    }

    public void setDecimals(int decimals) {
        priceControl.setStepCount(decimals);
    }

    public void setPriceEnabled(boolean enabled) {
        priceControl.setEnabledState(enabled);
    }

    public void setProtectionChecked(boolean checked) {
        protectionControl.setChecked(checked);
    }

    public void setPrice(double price) {
        priceControl.setValueDisplay(price);
    }

    public void setQuantityMin(double minimun) {
        if (quantityControl != null) {
            quantityControl.setValue(minimun);
        }
    }

    public void setQuantityMax(double maximum) {
        if (quantityControl != null) {
            quantityControl.setSliderValue(maximum);
        }
    }

    /**
     * Changes the order side and, if requested, re-adjusts the price.
     *
     * @param adjust Whether or not to adjust the prices
     */
    public void setSide(OrderSide side, boolean adjust) {
        // Does nothing when sideControl is null or the side is unchanged.
        if (sideControl != null && sideControl.getSide() != side) {

            sideControl.setSide(side);

            // In price mode, the price is first converted to pips against the old reference. The
            // reference is then re-read from the last quote for the new side, and the pips are
            // converted back to a price, so the distance survives the side change.
            if (!isProtectionChecked() && currentPrice != 0 && adjust) {
                applyBuyAdjustment();
                updateInitialPrice(quote);
                applySellAdjustment();
            }
        }
    }

    /**
     * Here validity only means that the price control is enabled.
     */
    public boolean isPriceValid() {
        return priceControl.isEnabled();
    }

    public void setTimeInForce(OrderTimeInForceType tif) {
        if (timeInForceControl != null) {
            timeInForceControl.applySelection(tif);
        }
    }

    public void hideTimeInForce(int type) {
        if (timeInForceControl != null) {
            timeInForceControl.getView().setVisibility(View.GONE);
        }
    }

    public void hideQuantity() {
        if (quantityControl != null) {
            quantityControl.getView().setVisibility(View.GONE);
        }
    }

    public void hideProtection() {
        protectionControl.getView().setVisibility(View.GONE);
    }

    public void hideSide() {
        sideControl.getView().setVisibility(View.GONE);
    }

    public void applyBuyAdjustment() {
        // Pips mode sets the range end to 1 with two decimals. The value is converted only once a
        // reference price exists.
        priceControl.setRangeEnd(1);
        if (currentPrice != 0) {
            priceControl.setValueDisplay(calculatePips(false, priceControl.getValue(), currentPrice));
        }
        priceControl.setPrecision(2);
    }

    public void applySellAdjustment() {
        // Price mode sets the range end to one pip, for example 0.01 for 2 pip decimals. It turns
        // the pip distance into a target price for the current side.
        priceControl.setRangeEnd(1 * (Math.pow(10, -instrument.getPipDecimals())));
        priceControl.setPrecision(instrument.getAllDecimals());
        if (currentPrice != 0) {
            priceControl.setValueDisplay(calculateTargetPrice(false, priceControl.getValue(), currentPrice, sideControl.getSide()));
        }
    }

    public void resetPrice() {
        priceControl.refresh();
    }

    @Override
    public void onTimeInForceChanged(OrderTimeInForceType selectedType) {
        // update expiry control if it exists
        if (expiryControl != null) {
            // Expiry is shown only for GTD or GTT, and only when the options support an expiry
            // date. Its button appears only when GTT is supported.
            if ((selectedType == OrderTimeInForceType.GTD || selectedType == OrderTimeInForceType.GTT) &&
                    OrderPricePanel.supportsExpiryDate(timeInForceControl.getOptions())) {
                // support expiry date show the expiry control
                expiryControl.getView().setVisibility(View.VISIBLE);
                expiryControl.setButtonVisible(OrderPricePanel.supportsGtt(timeInForceControl.getOptions()));
            } else {
                // doesn't support expiry date remove any visible date control
                expiryControl.getView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean canExecute(boolean logErrors) {
        // The expiry is checked only for GTD or GTT. With no quantity slider, the quantity counts
        // as valid.
        boolean validTif = getTimeInForce() == OrderTimeInForceType.GTD ||
                getTimeInForce() == OrderTimeInForceType.GTT ?
                expiryControl.isValid(logErrors) : true;
        boolean valid = quantityControl != null ? quantityControl.validate(logErrors) : true;
        return valid && validTif;
    }

    @Override
    public void setListener(OrderStateListener listener) {
        super.setListener(listener);
        if (quantityControl != null) {
            // The slider reports to the same listener as the superclass.
            quantityControl.setValueListener(listener);
        }
    }

    @Override
    public void setProtectionListener(Listener listener) {
        super.setProtectionListener(listener);
        // The protection listener must also implement PriceControl.ValueListener, or this cast
        // throws ClassCastException.
        priceControl.setListener((PriceControl.ValueListener) listener);
    }

    public Date getExpiryDate() {
        return expiryControl == null ? null : expiryControl.getDate();
    }

    public double getQuantity() {
        // 0 when no quantity slider exists.
        return quantityControl == null ? 0 : quantityControl.getValue();
    }

    public double getPrice3() {
        return priceControl.getValue();
    }

    public OrderTimeInForceType getTimeInForce() {
        return timeInForceControl != null ? timeInForceControl.getSelectedType() : null;
    }

    public View buildView() {

        // Built once and cached. Later calls return the same view, so controls created after the
        // first call are never added.
        if (contentView != null) return contentView;

        LinearLayout scrollContent = new LinearLayout(context);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        // Layout order is side, quantity, price, pips toggle, then time in force and expiry.
        scrollContent.addView(sideControl.getView());
        if (quantityControl != null) {
            scrollContent.addView(quantityControl.getView());
        }
        scrollContent.addView(priceControl.getView());
        scrollContent.addView(protectionControl.getView());

        if (timeInForceControl != null) {
            scrollContent.addView(timeInForceControl.getView());
            scrollContent.addView(expiryControl.getView());
        }

        this.contentView = scrollContent;
        return scrollContent;
    }
}
