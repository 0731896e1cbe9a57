/*
 * Compound numeric stepper: an edit field between a "-" and a "+" button, holding a double value
 * with optional minimum and maximum limits. Typing is screened by RangeInputFilter while limits
 * are enabled, every text change reparses the value and tints the field red when it is out of
 * range, and parseInput clamps and writes the value back when editing ends. The buttons move the
 * value by step, clamp it and redisplay it. The listener is told of each parsed value, and the
 * tint listener is told whether the value is valid.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;

import unnamed.AppModule;
import unnamed.DimenIds;
import unnamed.OrderStateListener;
import unnamed.StyleIds;
import unnamed.TradingUtils;

public class GradusView extends RelativeLayout {
	public double value;
	public double step;
	public HoloEditText inputField;
	/**
	 * A null minValue or maxValue means that side has no limit; the filter then uses
	 * -Double.MAX_VALUE or Double.MAX_VALUE instead.
	 */
	public Double maxValue = null;
	public Double minValue = null;
	public int emsWidth = 7;
	public int inputMode = 0;
	public HoloButton decreaseButton;
	public HoloButton increaseButton;
	public boolean userEdited = false;
	public DecimalFormat format;
	public ValueListener valueListener;
	public boolean valid = true;
	public OrderStateListener tintListener;
	public boolean limitsEnabled = true;
	public boolean rtl;
	public boolean locked = false;

	public interface ValueListener {
		public abstract void onValueChanged(double newValue);
	}

	/**
	 * Rejects an edit by returning an empty string and accepts it by returning null. An edit is
	 * accepted if the resulting text is a prefix of the minimum's string, if it is shorter than
	 * the maximum's integer part, or if it parses to a number inside the range; text that does not
	 * parse is rejected.
	 */
	public class RangeInputFilter implements InputFilter {

		public double minValue, maxValue;

		public RangeInputFilter(double min, double max) {
			this.minValue = min;
			this.maxValue = max;
		}

		/**
		 * Example: 100.0 becomes "100.0", giving 3; the absolute value keeps the sign from being
		 * counted.
		 */
		public final int indexOfDecimal(double value) {
			return Double.toString(Math.abs(value)).indexOf('.');
		}

		/**
		 * Accepts the bounds in either order, so (10, 1, 5) and (1, 10, 5) are both true.
		 */
		public final boolean isInRange(double a, double b, double c) {
			return b > a ? c >= a && c <= b : c >= b && c <= a;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				// Builds the text as it would read after the edit: the kept head of dest, the
				// inserted source, then the kept tail.
				String newVal = dest.subSequence(0, dstart).toString()
						+ source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length()).toString();

				// With a minimum of 0.5, typing "0." matches the start of "0.5" and is let through
				// even though it does not parse into the range yet.
				if (String.valueOf(minValue).startsWith(newVal)) {
					return null;
				}

				// shorter input than the integer part of the maximum is still accepted
				int length = newVal.length();
				if (length < indexOfDecimal(maxValue)) {
					return null;
				}
				if (isInRange(minValue, maxValue,
						Double.parseDouble(newVal))) {
					return null;
				}
			} catch (NumberFormatException nfe) {
			}
			return "";
		}
	}

	public GradusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public GradusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public GradusView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Works on a clone, so turning grouping off changes only this view's copy of the format. It
	 * then reformats the current value in the new mode.
	 */
	public void setInputMode(int mode) {
		inputMode = mode;
		format = TradingUtils.getDecimalFormat(mode);
		format = (DecimalFormat) format.clone();
		format.setGroupingUsed(false);
		applyInputType(inputMode);
		setValue(value);
	}

	public void setEms(int ems) {
		emsWidth = ems;
		if (inputField != null) {
			inputField.setEms(emsWidth);
		}
	}

	public void setLimitsEnabled(boolean enabled) {
		limitsEnabled = enabled;
		// Clears all filters when limits are off. When they are turned back on with both limits
		// null, the current filters are left as they are.
		if (!enabled) {
			inputField.setFilters(new InputFilter[0]);
		} else {
			if (minValue != null || maxValue != null) {
				inputField
						.setFilters(new InputFilter[] { new RangeInputFilter(
								minValue != null ? minValue : -Double.MAX_VALUE,
								maxValue != null ? maxValue : Double.MAX_VALUE) });
			}
		}
	}

	public void setInputType(int inputType) {
		inputField.setInputType(inputType);
	}

	public void setMaxValue(double max) {
		maxValue = max;
		if (limitsEnabled) {
			// A new filter array replaces any earlier filter, keeping the existing minimum.
			inputField.setFilters(new InputFilter[] { new RangeInputFilter(
					minValue != null ? minValue : -Double.MAX_VALUE, max) });
		}
	}

	public void setMinValue(double min) {
		minValue = min;
		if (limitsEnabled) {
			inputField.setFilters(new InputFilter[] { new RangeInputFilter(
					min, maxValue != null ? maxValue : Double.MAX_VALUE) });
		}
	}

	public void setInputMinWidth(int min) {
		inputField.setMinimumWidth(min);
	}

	public void setTintListener(OrderStateListener listener) {
		tintListener = listener;
	}

	public void setValueListener(ValueListener listener) {
		valueListener = listener;
	}

	public void setStep(double newStep) {
		step = newStep;
	}

	@Override
	public int getBaseline() {
		return inputField.getBaseline();
	}

	/**
	 * Invalid input is marked with a red SRC_ATOP color filter on the field background, and the
	 * tint listener is told whether the value is valid.
	 */
	public final void tintBackground(boolean enabled) {
		Drawable d = inputField.getBackground();
		if (d == null)
			return;
		if (enabled) {
			d.clearColorFilter();
		} else {
			d.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
		}
		inputField.setBackground(d);
		if (tintListener != null)
			tintListener.setOrderEnabled(enabled);
	}

	/**
	 * INVISIBLE keeps the buttons' layout space, so the field does not move when input is locked.
	 */
	public void lockInput() {
		locked = true;
		decreaseButton.setVisibility(View.INVISIBLE);
		increaseButton.setVisibility(View.INVISIBLE);
		inputField.setBackground(null);
	}

	public void clearLimits() {
		minValue = null;
		maxValue = null;
		inputField.setFilters(new InputFilter[0]);
	}

	/**
	 * Returns true only when the value changed, so callers rewrite the text only then. Example:
	 * with a minimum of 1 and a maximum of 10, a value of 0.5 becomes 1.
	 */
	public final boolean clampToRange() {
		if (minValue != null && value < minValue) {
			value = minValue;
			return true;
		} else if (maxValue != null && value > maxValue) {
			value = maxValue;
			return true;
		}
		return false;
	}

	public double getValue() {
		return value;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Guards against calls made before initView has created the child views.
		if (inputField != null) {
			inputField.setEnabled(enabled);
			decreaseButton.setEnabled(enabled);
			increaseButton.setEnabled(enabled);
			inputField.setFocusable(enabled);
			inputField.setFocusableInTouchMode(enabled);
		}
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public final void initView() {
		rtl = AppModule.isRtl(getContext());

		// Runs before inputField exists, so only the format is built here; applyInputType and
		// setValue skip the field, and both steps are done again below.
		setInputMode(inputMode);

		inputField = new HoloEditText(getContext());

		inputField.setUseAltColor(true);

		ContextThemeWrapper editWrapper = new ContextThemeWrapper(getContext(),
				StyleIds.edit_style);
		applyInputType(inputMode);
		inputField.setEms(emsWidth);
		inputField.setText(String.valueOf(format.format(value)));
		inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The listener returns false, so the editor's default handling of the Done action still
		// runs after the text is parsed.
		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					parseInput();
				}
				return false;
			}
		});

		inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false)
					parseInput();
			}
		});
		inputField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final String newValue = s.toString();
				try {
					// Every keystroke updates value. Text that does not parse sets the value to 0,
					// and an out-of-range value only marks the view invalid here; clamping is left
					// to parseInput.
					value = format.parse(newValue).doubleValue();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					value = 0;
				} catch (ParseException e) {
					e.printStackTrace();
					value = 0;
				}
				if ((minValue != null && value < minValue)
						|| (maxValue != null && value > maxValue))
					valid = false;
				else
					valid = true;
				tintBackground(valid);

				if (valueListener != null)
					valueListener.onValueChanged(value);
			}
		});
		// A view keeps one focus listener, so this one replaces the one set above: gaining focus
		// marks userEdited, and losing focus parses the text.
		inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// marks that the user has interacted with the field
					userEdited = true;
				} else {
					parseInput();
				}
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		inputField.setGravity(Gravity.CENTER);
		inputField.setLayoutParams(params);
		// Fixed ids 1, 2 and 3 let the buttons' RelativeLayout rules refer to the edit field as
		// their anchor.
		inputField.setId(1);
		inputField.setMinimumWidth((int) getResources().getDimension(
				DimenIds.inputMinWidth));
		addView(inputField);

		decreaseButton = new HoloButton(editWrapper);
		decreaseButton.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(DimenIds.buttonSize),
				(int) getResources().getDimension(DimenIds.buttonSize));
		// The button is aligned to the field's own left edge, so it sits over the field's left
		// end. In RTL layouts the right-edge rule is also added and the gravity moves the sign to
		// the right.
		buttonParams.addRule(ALIGN_LEFT, 1);
		if (rtl) {
			buttonParams.addRule(ALIGN_RIGHT, 1);
			decreaseButton.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		}
		decreaseButton.setLayoutParams(buttonParams);
		decreaseButton.setText("-");
		decreaseButton.setId(2);
		decreaseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		decreaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userEdited = true;
				// Example: with value 1.5, step 1 and minimum 1, this gives 0.5, which is clamped
				// to 1 and redisplayed.
				value -= step;
				clampToRange();
				inputField.setText(String.valueOf(format.format(value)));
				parseInput();
			}
		});
		decreaseButton.setBackgroundColor(Color.TRANSPARENT);

		addView(decreaseButton);

		increaseButton = new HoloButton(editWrapper);
		increaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userEdited = true;
				value += step;
				clampToRange();
				inputField.setText(String.valueOf(format.format(value)));
				parseInput();
			}
		});
		increaseButton.setText("+");
		increaseButton.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		increaseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		RelativeLayout.LayoutParams buttonParams2 = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(DimenIds.buttonSize),
				(int) getResources().getDimension(DimenIds.buttonSize));
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 6 dp to pixels; at density 2.0 this is 12 px.
		int pixels = (int) (scale * 6.0f);
		buttonParams2.addRule(ALIGN_RIGHT, 1);
		buttonParams2.rightMargin = pixels;
		if (rtl) {
			buttonParams2.addRule(ALIGN_LEFT, 1);
			increaseButton.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		}
		increaseButton.setLayoutParams(buttonParams2);
		increaseButton.setId(3);
		increaseButton.setBackgroundColor(Color.TRANSPARENT);
		addView(increaseButton);
	}

	public final void applyInputType(int mode) {
		if (inputField == null) {
			return;
		}
		switch (mode) {
		// Mode 0 gets an integer number keyboard, and every other mode also allows a decimal
		// point.
		case 0:
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		default:
			inputField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_CLASS_NUMBER);
			break;
		}
	}

	public boolean isValid() {
		return valid;
	}

	public final void parseInput() {
		try {
			String valueStr = inputField.getText().toString();
			// Commas are removed before parsing. The format parses a leading number, so "12abc"
			// gives 12, while text with no leading number throws and leaves value unchanged.
			if (valueStr.length() > 0)
				valueStr = valueStr.replace(",", "");

			Number parsed = format.parse(valueStr);
			value = parsed.doubleValue();
			if (clampToRange())
				inputField.setText(String.valueOf(format.format(value)));
			if (valueListener != null)
				valueListener.onValueChanged(value);
		} catch (NumberFormatException e) {

		} catch (ParseException e) {

		}
	}

	public void setInputText(String text) {
		if (inputField != null) {
			inputField.setText(text);
		}
	}

	/**
	 * The text is set before value is assigned, so the text watcher first stores its parsed
	 * reading, and the exact newValue then overwrites it.
	 */
	public void setValue(double newValue) {
		if (inputField != null)
			inputField.setText(String.valueOf(format.format(newValue)));
		value = newValue;
	}
}
