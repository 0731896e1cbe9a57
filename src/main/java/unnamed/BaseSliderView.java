package unnamed;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.veldefen.ui.views.GradusView;
import com.veldefen.ui.views.HoloCheckBox;

/**
 * Order-entry row of a checkbox titled getTitle() and a GradusView stepper for a price or pips
 * distance (PriceControl, SliderControl). Ticking the box enables the stepper; user changes of
 * either reach onEnabledChanged / onValueChanged, changes made through the setters here do not.
 */
public abstract class BaseSliderView extends LinearLayout {
    public HoloCheckBox checkBox;
    public GradusView gradus;
    /** True while a setter changes the checkbox, so its listener does not report the change. */
    public boolean updating;

    public BaseSliderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        checkBox = new HoloCheckBox(new ContextThemeWrapper(context, StyleIds.checkbox_theme));
        checkBox.setText(getTitle());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gradus.setEnabled(isChecked);
                if (!updating) {
                    onEnabledChanged(isChecked);
                }
            }
        });
        addView(checkBox);

        gradus = new GradusView(context);
        gradus.setLimitsEnabled(false);
        gradus.setValueListener(new GradusView.ValueListener() {
            @Override
            public void onValueChanged(double newValue) {
                BaseSliderView.this.onValueChanged(newValue);
            }
        });
        gradus.setValue(getDefaultValue());
        gradus.setEnabled(checkBox.isChecked());
        addView(gradus);
    }

    public abstract String getTitle();

    /** The value the stepper shows before any is set. */
    public abstract double getDefaultValue();

    public abstract void onValueChanged(double value);

    public abstract void onEnabledChanged(boolean enabled);

    public void setValue(double value) {
        gradus.setValue(value);
    }

    /** Decimals shown, e.g. 2 for pips and the instrument's decimals for prices. */
    public void setPrecision(int decimals) {
        gradus.setInputMode(decimals);
    }

    /** The stepper's minimum width in pixels, lining it up with the form's other fields. */
    public void setFieldMinWidth(int width) {
        gradus.setInputMinWidth(width);
    }

    /** One press of the stepper, e.g. 1 pip or 0.0001 in price. */
    public void setStep(double step) {
        gradus.setStep(step);
    }

    public void setLabel(CharSequence label) {
        checkBox.setText(label);
    }

    /** Ticks or clears the box and enables the stepper accordingly, without reporting it. */
    public void setEnabledState(boolean enabled) {
        updating = true;
        checkBox.setChecked(enabled);
        updating = false;
        gradus.setEnabled(enabled);
    }

    /** Shows the held value again in the current format. */
    public void refresh() {
        gradus.setValue(gradus.getValue());
    }
}
