/*
 * Wraps an AmountEditText stepper as an order field. The constructor seeds the field's value, step
 * and shown decimals. Edits come back through the inner view, which stores the amount, tells the
 * ValueListener and relays enable changes to the OrderStateListener once one is set.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import kotlin.text.StringsKt;

public final class AmountInputController implements OrderFieldsListener {
    public final AmountEditText amountView;
    public final ValueListener valueListener;
    public double value;
    public OrderStateListener listener;

    public AmountInputController(Context context, ValueListener valueListener, double amount, double step) {
        this.valueListener = valueListener;
        this.value = amount;

        this.amountView = new AmountEditText(context);
        amountView.setStep(step);

        // Fractional amounts show their own decimals, at most two
        int decimals = value == (int)value ? 0 : 2;
        if (decimals != 0) {
            String str = String.valueOf(value);
            int pos = StringsKt.indexOf(str, ".", 0, false);
            // Decimals are the characters after the dot, capped at 2. For example, 1.5 gives ".5",
            // so 1, and 0.125 gives ".125", so 3, capped to 2.
            if (pos > 0) {
                String substring = str.substring(pos);
                decimals = substring.length() - 1;
                decimals = Math.min(decimals, 2);
            }
        }

        amountView.setValue(value);
        amountView.setMarkerCount(decimals);
    }

    @Override
    public void setPriceListener(OrderStateListener listener) {
        this.listener = listener;

        if (listener != null) {
            // The current validity is pushed at once without a toast, so the listener's state
            // matches the field before any edit.
            listener.setOrderEnabled(validateAmount(false));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        amountView.setEnabled(enabled);
    }

    @Override
    public void setStopLoss(double quantity) {
        amountView.setMinValue(quantity);
    }

    @Override
    public void setTakeProfit(double quantity) {
        // Updates the stored value as well as the view, but updateValue is not called, so the
        // ValueListener is not told.
        value = quantity;
        amountView.setValue(quantity);
    }

    @Override
    public void setTrailingDistance(double value) {
        amountView.setMaxValue(value);
    }

    /**
     * The only path from view edits (onValueChanged) to the stored value and the optional
     * ValueListener.
     */
    private void updateValue(double value) {
        this.value = value;
        if (valueListener != null) {
            valueListener.onAmountChanged(value);
        }
    }

    @Override
    public View getView() {
        return amountView;
    }

    public final class AmountEditText extends GradusPanel {

        public AmountEditText(Context context) {
            super(context);
        }

        @Override
        public String getLabelText() {
            String label;
            if (getText() == null) {
                label = "";

            } else {
                label = getText();
            }

            return label;
        }

        @Override
        public float getLabelWeight() {
            return 0.25f;
        }

        @Override
        public float getValueWeight() {
            return 0.7f;
        }

        @Override
        public void setOrderEnabled(boolean enabled) {
            // The panel's own state is set first. The same flag is then relayed to the
            // controller's OrderStateListener if one is set.
            super.setOrderEnabled(enabled);

            if (AmountInputController.this.listener != null) {
                AmountInputController.this.listener.setOrderEnabled(enabled);
            }
        }

        @Override
        public void onValueChanged(double value) {
            AmountInputController.this.updateValue(value);
        }
    }

    public interface ValueListener {
        void onAmountChanged(double value);
    }

    public boolean validateAmount(boolean showErrors) {
        // Validity is whatever the view reports as ready. With showErrors, a short toast also
        // appears when the amount is invalid.
        final boolean valid = amountView.isReady();
        if (showErrors && !valid) {
            Toast.makeText(amountView.getContext(), "Amount not valid", Toast.LENGTH_SHORT).show();
        }
        return valid;
    }
}
