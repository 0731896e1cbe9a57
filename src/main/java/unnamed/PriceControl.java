/*
 * Connects a slider widget to a listener and keeps the last value and enabled flag in public
 * fields. Changes reported by the slider come back through SliderView's callbacks and the static
 * dispatch helpers to setValue and setEnabled, which store the state and then notify the listener.
 * setValueDisplay, setEnabledState and configure instead push state into the slider and the fields
 * without calling the listener themselves.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.veldefen.ui.AbstractBaseApplication;

/**
 * A class that has a slider view and functionality related to that.
 */
public class PriceControl implements ViewProvider {
    public double value;
    public boolean enabled;
    public SliderView sliderView;
    public ValueListener listener;

    public PriceControl(Context context, ValueListener listener) {
        this.listener = listener;

        sliderView = new SliderView(context);
    }

    public static void dispatchValue(PriceControl view, double value) {
        view.setValue(value);
    }

    public static void dispatchEnabled(PriceControl view, boolean enabled) {
        view.setEnabled(enabled);
    }

    @Override
    public View getView() {
        return sliderView;
    }

    public double getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void refresh() {
        sliderView.refresh();
    }

    /**
     * The field is stored before notifying, so a listener that calls getValue sees the new value;
     * with no listener set only the field changes.
     */
    public final void setValue(double value) {
        this.value = value;
        if (listener != null) {
            listener.onAmountChanged(value);
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (listener!=null) {
            listener.onPipsEnabledChanged(enabled);
        }
    }

    public void setPrecision(int precision) {
        sliderView.setPrecision(precision);
    }

    /**
     * Passes the width to the slider's minimum field width, not to any step setting.
     */
    public void setStepCount(int width) {
        sliderView.setFieldMinWidth(width);
    }

    /**
     * Unlike setEnabled, updates the field and the slider but does not call the listener.
     */
    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        sliderView.setEnabledState(enabled);
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    public void setValueDisplay(double value) {
        this.value = value;
        sliderView.setValue(value);
    }

    /**
     * Routes slider events back into the outer control, so listener notification always goes
     * through setValue and setEnabled.
     */
    public class SliderView extends BaseSliderView {

        public SliderView(Context context) {
            super(context);
        }

        @Override
        public void onValueChanged(double value) {
            dispatchValue(PriceControl.this, value);
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
            dispatchEnabled(PriceControl.this, enabled);
        }

        @Override
        public String getTitle() {
            return AbstractBaseApplication.resources.getString(R.string.slider_title);
        }

        @Override
        public double getDefaultValue() {
            // Fixed default value of 100 reported to the base slider.
            return 100;
        }
    }

    /**
     * Stores the value, then sets precision, value and step on the slider in that order; the max
     * argument goes to setStep, as in setRangeEnd. The listener is not notified.
     */
    public void configure(double value, double max, int precision) {
        this.value = value;
        sliderView.setPrecision(precision);
        sliderView.setValue(value);
        sliderView.setStep(max);
    }

    public void setRangeEnd(double maxValue) {
        sliderView.setStep(maxValue);
    }

    public interface ValueListener {

        /**
         * Called when the slider enabled state changes.
         * @param enabled true if slider is enabled, false if disabled.
         */
        void onPipsEnabledChanged(boolean enabled);

        /**
         * Called when the slider value changes.
         * @param value the current selected slider value.
         */
        void onAmountChanged(double value);
    }
}
