/*
 * Shows an AlertFrequencyView for choosing how an alert runs and returns the choice to the calling
 * activity. onCreate builds the panel from the launching intent's extras. Both the back key and
 * the action-bar home button call setExecutionResult, which reads the panel's selected type, rearm
 * seconds and timescale seconds into a result intent.
 */
package com.veldefen.ui.alert.notificationpanel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.actionbar.ActionBarView;

import unnamed.AlertFrequencyView;
import unnamed.AppNavigation;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;

public class AlertExecutionActivity extends BaseActivity
	{
	public AlertFrequencyView executionPanel;
	
	
	private void setupActionBar()
		{
		actionBar.setDisplayOptions(14);
		actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.alertExecution));
		actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener()
			{
			@Override
			public boolean onHomeClicked(View view)
				{
				// Only the result is set here; unlike onBackPressed, this path does not call
				// super.onBackPressed itself.
				handleBack(AlertExecutionActivity.this);
				return false;
				}
			});
		}
	
	public static void handleBack(AlertExecutionActivity activity)
		{
		activity.setExecutionResult();
		}
	
	
	public final void initPanel(FrameLayout layout)
		{
		setContentBackground(AppNavigation.getAppState().getBackgroundColor());
		
		executionPanel = new AlertFrequencyView(this, layout, getIntent().getExtras(), false);
		}
	
	public final void setExecutionResult()
		{
		final int executionType = executionPanel.getSelectedType();
		final int frequency = executionPanel.getRearmSeconds();
		// The timescale is a long while the other two values are ints, so the receiver must read
		// each extra with the matching type.
		final long timescale = executionPanel.getTimescaleSeconds();
		Intent intent = new Intent();
		intent.putExtra("executionType", executionType);
		intent.putExtra("executionRearmFreq", frequency);
		intent.putExtra("executionTimescale", timescale);
		
		setResult(456, intent);
		}
	
	@Override
	public void onBackPressed()
		{
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setExecutionResult();
		super.onBackPressed();
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		setPageTitle(AbstractBaseApplication.resources.getString(StringRes.alertExecution));
		super.onCreate(savedInstanceState);

		if (!canProceed())
			return;
		
		setContentView(ResourceIds4.panelActivity);
		FrameLayout layout = (FrameLayout) findViewById(ViewIds.panelContainer);
		initPanel(layout);
		setupActionBar();
		}
	}
