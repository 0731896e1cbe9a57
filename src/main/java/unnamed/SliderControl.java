/*
 * Wraps a SliderView and relays its changes. The inner view's value and enabled callbacks go
 * through the static helpers to notifyValue and notifyChecked. These update the cached value and
 * checked fields and then tell the SliderListener, if one is set. Setters go the other way,
 * writing the field and the view directly instead of going through the notify methods. getValue
 * and isChecked return the cached fields rather than reading them back from the view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.veldefen.ui.AbstractBaseApplication;

public class SliderControl implements ViewProvider {

    public SliderView sliderView;
    public SliderListener listener;
    /**
     * Starts at 0.0, not the view's default of 50.0, and changes only through setValue,
     * setValueWithRange or a view callback.
     */
    public double value;
    public boolean checked;

    public SliderControl(final Context context, SliderListener listener) {
        this.listener = listener;
        sliderView = new SliderView(context);
    }

    @Override
    public View getView() {
        return sliderView;
    }

    public void setListener(SliderListener sliderListener) {
        listener = sliderListener;
    }

    public void redraw() {
        sliderView.refresh();
    }

    public void setValue(double value) {
        this.value = value;
        sliderView.setValue(value);
    }

    /**
     * The color goes to setPrecision and range to setStep, the same calls that setFillColor and
     * setSecondaryValue make.
     */
    public void setValueWithRange(double value, double range, int color) {
        this.value = value;
        sliderView.setPrecision(color);
        sliderView.setValue(value);
        sliderView.setStep(range);
    }

    public double getValue() {
        return value;
    }

    public void setFillColor(int color) {
        sliderView.setPrecision(color);
    }

    /**
     * The int is handed unchanged to setFieldMinWidth.
     */
    public void setTrackColor(int width) {
        sliderView.setFieldMinWidth(width);
    }

    public void setSecondaryValue(double value) {
        sliderView.setStep(value);
    }

    public void setLabel(CharSequence label) {
        sliderView.setLabel(label);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Updates the checked field and the view's enabled state without calling the listener.
     */
    public void setActive(boolean on) {
        checked = on;
        sliderView.setEnabledState(on);
    }

    /**
     * With a null listener the field is still updated, so getValue reflects the view's latest
     * report.
     */
    public final void notifyValue(double newValue) {
        value = newValue;
        if (listener != null) {
            listener.onStopPriceChanged(value);
        }
    }

    public final void notifyChecked(boolean newValue) {
        checked = newValue;
        if (listener != null) {
            listener.onTrailingEnabledChanged(checked);
        }
    }

    public interface SliderListener {
        void onStopPriceChanged(double value);

        void onTrailingEnabledChanged(boolean value);
    }

    /**
     * A non-static inner class, so its callbacks can reach the owning control through
     * SliderControl.this.
     */
    public class SliderView extends BaseSliderView {

        public SliderView(Context context) {
            super(context);
        }

        @Override
        public double getDefaultValue() {
            return 50.0;
        }

        @Override
        public String getTitle() {
            return AbstractBaseApplication.instance.getString(StringRes.sliderTitle);
        }

        @Override
        public void onEnabledChanged(boolean newValue) {
            SliderControl.setCheckedFromView(SliderControl.this, newValue);
        }

        @Override
        public void onValueChanged(double newValue) {
            SliderControl.setValueFromView(SliderControl.this, newValue);
        }
    }

    /**
     * These static helpers route the inner view's callbacks to the final notify methods.
     */
    public static void setValueFromView(SliderControl sliderControl, double value) {
        sliderControl.notifyValue(value);
    }

    public static void setCheckedFromView(SliderControl sliderControl, boolean value) {
        sliderControl.notifyChecked(value);
    }

}
