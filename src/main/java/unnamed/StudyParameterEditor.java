/*
 * Builds the input widgets for one study parameter and reads the chosen value back. An array
 * domain gets a label and a spinner of algorithms, with the entry of code SMA preselected. Any
 * other domain gets a label and a numeric slider whose range and step come from the domain. Only
 * one of the two widgets is created, so hasSpinner and hasSlider tell which getter to read.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import com.veldefen.ui.views.GradusView;
import com.veldefen.ui.views.HoloSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class StudyParameterEditor {

	public GradusView			slider;
	public HoloSpinner			spinner;
	public TextView			label;

	public final Context				context;
	@SuppressWarnings("rawtypes")
	public HashMap						options;
	public final StudyParameterProperty						study;

	public StudyParameterEditor(Context context, StudyParameterProperty s, Object value) {
		this.context = context;
		this.study = s;
		this.options = new HashMap();
		ParameterDomain dom = s.getDomain();
		if (dom instanceof DomainArrayType) {
			StudyAlgorithm[] algos = (StudyAlgorithm[]) ((DomainArrayType) dom).getValues();
			String selected = null;
			for (int i = 0; i < algos.length; i++) {
				// Options are keyed by localized label, so when two algorithms share a label only
				// the last one stays in the map.
				options.put(algos[i].getLabel(new Locale(AppGlobals.language)), algos[i]);
				StudyAlgorithm algo = algos[i];
				if (algo.getCode().equals("SMA"))
					selected = algos[i].getLabel(new Locale(AppGlobals.language));
			}
			createLabel();
			populateSpinner(options.keySet(), selected);
		} else {
			createLabel();
			createSlider();
			// A null value takes the study's default; otherwise the value must be a Double or an
			// Integer, because any other type fails the cast.
			if (value == null)
				setSliderValueFromStudy();
			else {
				if (value instanceof Double)
					slider.setValue((Double) value);
				else
					slider.setValue(((Integer) value).doubleValue());
			}
		}
	}

	private void populateSpinner(Set populate, String selectValue) {
		// The list follows the map's key order, so the preselected label is found by scanning;
		// when it is absent, index 0 is used.
		List			values = new ArrayList(populate);

		int defaultSelectedAlgoIndex = 0;

		for (int i = 0; i < values.size(); i++) {
			if (((String) values.get(i)).equals(selectValue))
				defaultSelectedAlgoIndex = i;
		}
		spinner = HoloSpinner.bindSpinner(context, values, null, spinner, defaultSelectedAlgoIndex, HoloSpinner.SpinnerAlignment.CENTER);
	}

	private void createSlider() {
		slider = new GradusView(context);
		// In both branches the domain's getValue supplies the slider step.
		if (study.getDomain() instanceof IntegerRange) {
			slider.setMaxValue((Integer) study.getDomain().getMax());
			slider.setMinValue((Integer) study.getDomain().getMin());
			slider.setStep((Integer) study.getDomain().getValue());
		} else {
			slider.setMaxValue((Double) study.getDomain().getMax());
			slider.setMinValue((Double) study.getDomain().getMin());
			slider.setStep((Double) study.getDomain().getValue());
		}
		slider.setEms(3);
		slider.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	private void createLabel() {
		label = new TextView(context);
		label.setMaxEms(10);
		label.setText(study.getLabel(new Locale(AppGlobals.language)));
		label.setTextColor(AppGlobals.getConfig().getTextColor());
	}

	public HoloSpinner getSpinner() {
		return spinner;
	}

	public GradusView getSlider() {
		return slider;
	}

	public TextView getLabelView() {
		return label;
	}

	public Number getValue() {
		ParameterDomain r = study.getDomain();
		// For an integer range the slider value is truncated toward zero, so 14.7 returns 14.
		double val = slider.getValue();
		if (r instanceof IntegerRange)
			return (int) val;
		else
			return val;
	}

	public StudyAlgorithm getSelectedOption() {
		String item = (String) spinner.getSelectedItem();
		return (StudyAlgorithm) options.get(item);
	}

	public boolean hasSpinner() {
		return spinner != null;
	}

	public boolean hasSlider() {
		return slider != null;
	}

	public boolean isSliderValid() {
		if (slider != null)
			return slider.isValid();
		return true;
	}

	public void limitMax(Integer max) {
		if (max != null) {
			Double n = slider.getMaxValue();
			// Caps the maximum one below the given bound: with a maximum of 50 and a bound of 20
			// the new maximum is 19, while a bound of 60 leaves 50 in place.
			int s = Math.min(n.intValue(), max.intValue() - 1);
			slider.setMaxValue(s);
		}
	}

	private void setSliderValueFromStudy() {
		Number number = (Number) study.getDefaultValue();
		if (study.getDomain() instanceof IntegerRange) {
			slider.setValue(number.intValue());
		} else {
			slider.setValue(number.doubleValue());
		}
	}

}
