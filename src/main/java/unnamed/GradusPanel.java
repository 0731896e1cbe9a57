/*
 * A labeled row whose value view is a GradusView gauge. getValueView creates and configures the
 * gauge, and refresh and the getters and setters forward to it, so they need getValueView to have
 * run first or they fail on a null gauge. Gauge value changes reach the overridable onValueChanged
 * hook.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.veldefen.ui.views.GradusView;

public abstract class GradusPanel extends LabeledRow implements OrderStateListener {

    public GradusView gauge;

    public GradusPanel(Context context) {
        super(context);
    }

    public void refresh() {
        gauge.lockInput();
    }

    @Override
    public View getValueView() {
        // Each call builds a new gauge and replaces the previous one, so later forwards act on the
        // newest view.
        gauge = new GradusView(getContext());
        gauge.setLimitsEnabled(false);
        gauge.setValueListener(new GradusView.ValueListener() {
            @Override
            public void onValueChanged(double v) {
                GradusPanel.this.onValueChanged(v);
            }
        });
        gauge.setTintListener(this);
        return gauge;
    }

    public int getValueViewWidth() {
        // Measured width is 0 until layout has measured the gauge.
        return gauge.getMeasuredWidth();
    }

    public double getCurrentValue() {
        return gauge.getValue();
    }

    public boolean isReady() {
        return gauge.isValid();
    }

    /**
     * Empty by default; subclasses override it to react to gauge changes.
     */
    public void onValueChanged(double v) {
    }

    public void setLabel(String label) {
        gauge.setInputText(label);
    }

    public void setValue(double value) {
        gauge.setValue(value);
    }

    public void setMarkerCount(int markerCount) {
        gauge.setInputMode(markerCount);
    }

    public void setLineWidth(int lineWidth) {
        gauge.setInputMinWidth(lineWidth);
    }

    public void setMaxValue(double maxValue) {
        gauge.setMaxValue(maxValue);
    }

    public void setMinValue(double minValue) {
        gauge.setMinValue(minValue);
    }

    public void setStep(double step) {
        gauge.setStep(step);
    }

    @Override
    public void setOrderEnabled(boolean enabled) {

    }
}
