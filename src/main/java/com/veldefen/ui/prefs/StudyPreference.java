/*
 * Builds a fixed row for one study, with its label on the left and add and remove buttons on the
 * right, all in a RelativeLayout that the constructor creates and every onCreateView call returns.
 * Both buttons carry this preference as their tag, so the two click listeners passed in can tell
 * which study row was pressed and read it through getStudy and getStudyId. setStudy swaps in a
 * different study and updates the shown label in place.
 */
package com.veldefen.ui.prefs;

import android.content.Context;
import android.preference.Preference;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;

import unnamed.AppNavigation;
import unnamed.ConditionNode;
import unnamed.StringIds2;
import unnamed.StyleIds2;
import unnamed.ViewStyles;

public class StudyPreference
  extends Preference
{
  public RelativeLayout container;
  public ConditionNode study;
  public Integer studyId;
  public TextView titleView;
  
  /**
   * The first listener goes to the add button and the second to the remove button.
   */
  public StudyPreference(Context paramContext, ConditionNode paramConditionNode, Integer paramInteger, final View.OnClickListener paramOnClickListener1, final View.OnClickListener paramOnClickListener2)
  {
    super(paramContext);
    this.studyId = paramInteger;
    this.study = paramConditionNode;
    this.container = new RelativeLayout(getContext());
    this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    this.titleView = new TextView(paramContext);
    this.titleView.setTextColor(AppNavigation.getAppState().getTextColor());
    this.titleView.setText(this.study.getStudyLabel());
    // Ids 1, 2 and 3 only need to be unique within this layout; the add button's LEFT_OF rule
    // refers to the remove button's id 2.
    this.titleView.setId(1);
    // Sizes are in dp scaled by screen density, so 10 dp becomes 20 pixels at density 2.0, and the
    // cast drops any fraction.
    this.titleView.setPadding((int)(10.0F * AbstractBaseApplication.density), 0, 0, 0);
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // Rule 15 is RelativeLayout.CENTER_VERTICAL.
    titleParams.addRule(15);
    titleParams.setMargins((int)(10.0F * AbstractBaseApplication.density), 0, 0, 0);
    this.container.addView(this.titleView, titleParams);
    int padding = (int)(5.0F * AbstractBaseApplication.density);
    // Both buttons share one themed context, so they get the same button style.
    ContextThemeWrapper buttonContext = new ContextThemeWrapper(getContext(), StyleIds2.holoButton);
    HoloButton removeButton = new HoloButton(buttonContext);
    removeButton.setText(AbstractBaseApplication.resources.getString(StringIds2.studyRemoveButton));
    removeButton.setTag(this);
    removeButton.setId(2);
    removeButton.setOnClickListener(paramOnClickListener2);
    removeButton.setPadding(padding, padding, padding, padding);
    RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    removeParams.rightMargin = ((int)(AbstractBaseApplication.density * 10.0F));
    // Rule 11 is ALIGN_PARENT_RIGHT, which pins the remove button to the right edge.
    removeParams.addRule(11);
    this.container.addView(removeButton, removeParams);
    HoloButton addButton = new HoloButton(buttonContext);
    addButton.setText(AbstractBaseApplication.resources.getString(StringIds2.studyAddButton));
    addButton.setId(3);
    addButton.setTag(this);
    addButton.setOnClickListener(paramOnClickListener1);
    addButton.setPadding(padding, padding, padding, padding);
    RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Rule 0 is LEFT_OF, which places the add button directly left of the remove button with a 5
    // dp gap.
    addParams.addRule(0, removeButton.getId());
    addParams.rightMargin = ((int)(AbstractBaseApplication.density * 5.0F));
    this.container.addView(addButton, addParams);
  }
  
  public ConditionNode getStudy()
  {
    return this.study;
  }
  
  public Integer getStudyId()
  {
    return this.studyId;
  }
  
  @Override
  public void onBindView(View paramView)
  {
    super.onBindView(paramView);
    // The title and summary get the app's text color when the preference is enabled and its
    // disabled color otherwise; views that are not found are skipped.
    TextView localTextView = (TextView)paramView.findViewById(android.R.id.summary);
    ViewStyles.applyDefaultTheme(localTextView);
    TextView titleTextView = (TextView)paramView.findViewById(android.R.id.title);
    ViewStyles.applyDefaultTheme(titleTextView);
    if (isEnabled())
    {
      if (localTextView != null) {
        localTextView.setTextColor(AppNavigation.getAppState().getTextColor());
      }
      if (titleTextView != null) {
        titleTextView.setTextColor(AppNavigation.getAppState().getTextColor());
      }
      return;
    }
    if (localTextView != null) {
      localTextView.setTextColor(AppNavigation.getAppState().getDisabledColor());
    }
    if (titleTextView != null) {
      titleTextView.setTextColor(AppNavigation.getAppState().getDisabledColor());
    }
  }
  
  @Override
  public View onCreateView(ViewGroup paramViewGroup)
  {
    // Returns the same container every time instead of inflating one, so the row's views and their
    // listeners live as long as this preference.
    return this.container;
  }
  
  /**
   * Replaces the study and id without touching the buttons; their tag is still this preference, so
   * the listeners read the new values.
   */
  public void setStudy(ConditionNode paramConditionNode, Integer paramInteger)
  {
    this.study = paramConditionNode;
    this.studyId = paramInteger;
    this.titleView.setText(paramConditionNode.getStudyLabel());
  }
}
