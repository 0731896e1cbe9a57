package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Price row of an order form: a label and a stepped value gauge. Values typed or stepped by the
 * user reach the listener; values set from code with setValueSilently do not.
 */
public class LabeledSlider implements ViewProvider {

    public String label = "Price";
    public ValueListener listener;
    public PriceSlider slider;

    public LabeledSlider(Context context, ValueListener listener, double step, int decimals) {
        this.listener = listener;
        slider = new PriceSlider(context);
        slider.setStep(step);
        slider.setMarkerCount(decimals);
    }

    public void setValueSilently(double value) {
        slider.setValue(value);
    }

    public double getValue() {
        return slider.getCurrentValue();
    }

    /**
     * The value field's minimum width in pixels, lining it up with the form's other fields.
     */
    public void setSteps(int width) {
        slider.setLineWidth(width);
    }

    /**
     * One step is one pip, e.g. 4 pip decimals give a step of 0.0001.
     */
    public void setPipDecimals(int pipDecimals) {
        slider.setStep(Math.pow(10, -pipDecimals));
    }

    public void setLabel(String label) {
        this.label = label;
        slider.setText(label);
    }

    public void setEnabled(boolean enabled) {
        slider.setEnabled(enabled);
    }

    @Override
    public View getView() {
        return slider;
    }

    public interface ValueListener {
        void onPriceChanged(double value);
    }

    public class PriceSlider extends GradusPanel {
        public PriceSlider(Context context) {
            super(context);
        }

        @Override
        public String getLabelText() {
            return LabeledSlider.this.label;
        }

        @Override
        public float getLabelWeight() {
            return 0.25F;
        }

        @Override
        public float getValueWeight() {
            return 0.7F;
        }

        @Override
        public void onValueChanged(double value) {
            if (listener != null) {
                listener.onPriceChanged(value);
            }
        }
    }
}
