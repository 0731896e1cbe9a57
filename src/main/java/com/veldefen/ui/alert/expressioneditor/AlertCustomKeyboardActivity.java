/*
 * Lets the user edit a custom condition expression in a ConditionEditor and hands the result back
 * to the activity that started it. onCreate builds the editor inside the keyboard container from
 * the launching intent's extras. Going back, by the back key or the action-bar home button, is
 * where the expression is checked and returned.
 */
package com.veldefen.ui.alert.expressioneditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.actionbar.ActionBarView;

import unnamed.ConditionEditor;
import unnamed.ResourceIds4;
import unnamed.AppNavigation;
import unnamed.StringRes;
import unnamed.ViewIds;

public class AlertCustomKeyboardActivity extends BaseActivity
		implements ActionBarView.HomeClickListener
	{
	public ConditionEditor expressionEditor;
	
	private void setupActionBar()
		{
		actionBar.setDisplayOptions(14);
		actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.customExpression));
		actionBar.setOnNavigationListener(this);
		}
	
	
	@Override
	public boolean onHomeClicked(View view)
		{
		// Home goes through the same validation as the back key.
		onBackPressed();
		return false;
		}
	
	@Override
	public void onBackPressed()
		{
		// An invalid expression keeps the activity open and only shows a toast.
		if (expressionEditor.isValid())
			{
			Intent intent = new Intent();
			String expressionString = expressionEditor.evaluateExpression();
			// The evaluated string is preferred and the raw editor text is the fallback; if both
			// are missing or empty, the activity closes without setting a result.
			if (expressionString != null || !expressionEditor.getExpressionText().isEmpty())
				{
				intent.putExtra("conditionText", expressionString != null ? expressionString : expressionEditor.getExpressionText());
				// Result code 123 with the conditionText extra is what
				// EditAlertTemplateActivity.onActivityResult reads as new condition text.
				setResult(123, intent);
				super.onBackPressed();
				finish();
				return;
				}
			super.onBackPressed();
			finish();
			return;
			}
		Toast.makeText(this, AbstractBaseApplication.resources.getString(StringRes.invalidExpression), Toast.LENGTH_LONG).show();
		}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		
		if (!canProceed())
			return;
		
		setContentView(ResourceIds4.customKeyboardActivity);
		Intent intent = getIntent();
		FrameLayout layout = (FrameLayout) findViewById(ViewIds.keyboardContainer);
		layout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
		expressionEditor = new ConditionEditor(this, layout, intent.getExtras());
		setupActionBar();
		}
	}
