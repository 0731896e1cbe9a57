/*
 * Provides a preference that shows a GradusView for choosing an integer between minValue and
 * maxValue in step increments. Values arrive through onGetDefaultValue and onSetInitialValue or
 * through setValue, and are held in currentValue until the view exists. onCreateView inflates the
 * layout once, copies the range, step, value and change listener into the GradusView, and returns
 * the same container on later calls. onBindView colors the standard title and summary with the
 * app's text color, or with its disabled color when the preference is disabled.
 */
package com.veldefen.ui.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.views.GradusView;

import unnamed.AppNavigation;
import unnamed.LayoutIds2;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class GradusViewPreference
  extends Preference
{
  /**
   * Attached only inside onCreateView, so it must be set before the view is first created to take
   * effect.
   */
  public GradusView.ValueListener changeListener;
  public int currentValue;
  public RelativeLayout container;
  public GradusView gradusView;
  public final String logTag = getClass().getName();
  /**
   * The default range is 5 to 1000 with step 1; changing these after onCreateView does not reach
   * the GradusView.
   */
  public int maxValue = 1000;
  public int minValue = 5;
  public int step = 1;
  
  public GradusViewPreference(Context context)
  {
    super(context);
  }
  
  public GradusViewPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public GradusViewPreference(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  public int getMaxValue()
  {
    return this.maxValue;
  }
  
  public int getMinValue()
  {
    return this.minValue;
  }
  
  /**
   * Reads the live view, so onCreateView must have run; the double value is truncated, so 42.9
   * gives "42".
   */
  public String getValueText()
  {
    return Integer.toString((int)this.gradusView.getValue());
  }
  
  @Override
  public void onBindView(View view)
  {
    super.onBindView(view);
    if (isEnabled())
    {
      TextView localTextView = (TextView)view.findViewById(android.R.id.title);
      ViewStyles.applyDefaultTheme(localTextView);
      if (localTextView != null) {
        localTextView.setTextColor(AppNavigation.getAppState().getTextColor());
      }
      localTextView = (TextView)view.findViewById(android.R.id.summary);
      ViewStyles.applyDefaultTheme(localTextView);
      if (localTextView != null) {
        localTextView.setTextColor(AppNavigation.getAppState().getTextColor());
      }
    }
    else
    {
      TextView localTextView = (TextView)view.findViewById(android.R.id.title);
      ViewStyles.applyDefaultTheme(localTextView);
      if (localTextView != null) {
        localTextView.setTextColor(AppNavigation.getAppState().getDisabledColor());
      }
      localTextView = (TextView)view.findViewById(android.R.id.summary);
      ViewStyles.applyDefaultTheme(localTextView);
      if (localTextView != null) {
        localTextView.setTextColor(AppNavigation.getAppState().getDisabledColor());
      }
    }
  }

  @Override
  public Object onGetDefaultValue(TypedArray attributes, int index)
  {
    // Uses 50 when the XML attribute gives no value.
    return Integer.valueOf(attributes.getInt(index, 50));
  }
  
  @Override
  public View onCreateView(ViewGroup parent)
  {
    if (this.container != null) {
      return this.container;
    }
    try
    {
      // Any exception is only logged, and the method then returns whatever container was built so
      // far, which may be null.
      LayoutInflater localLayoutInflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
      this.container = ((RelativeLayout)localLayoutInflater.inflate(LayoutIds2.gradusViewPreference, parent, false));
      this.gradusView = ((GradusView)this.container.findViewById(ViewIds.gradusView));
      this.gradusView.setMaxValue(this.maxValue);
      this.gradusView.setMinValue(this.minValue);
      this.gradusView.setStep(this.step);
      this.gradusView.setEms(4);
      this.gradusView.setValue(this.currentValue);
      if (this.changeListener != null) {
        this.gradusView.setValueListener(this.changeListener);
      }
    }
    catch (Exception localException)
    {
      Log.e(this.logTag, "Error building gradus view preference", localException);
    }
    return this.container;
  }
  
  @Override
  public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
  {
    // When restoring, nothing is read back and currentValue keeps its value; only the default path
    // sets it.
    if (!restorePersistedValue) {
      this.currentValue = ((Integer)defaultValue).intValue();
    }
  }
  
  public void setValue(int value)
  {
    // Out-of-range values are ignored rather than clamped: with the default range of 5 to 1000,
    // setValue(3) leaves the value unchanged and setValue(50) stores 50.
    if ((this.minValue > value) || (this.maxValue < value)) {
      return;
    }
    this.currentValue = value;
    // Before the view exists, only currentValue changes, and onCreateView applies it later.
    if (this.gradusView != null) {
      this.gradusView.setValue(Integer.valueOf(value).doubleValue());
    }
  }
}
