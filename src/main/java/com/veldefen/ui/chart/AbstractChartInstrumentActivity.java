/*
 * Hosts one chart fragment for an instrument request that the session hands over by chart id. It
 * writes the fragment's current request back to the session when the screen pauses or closes. The
 * back, refresh and addSeries paths each set their own result code, save, and then either finish
 * at once or first show a dialog that lets the user keep or drop the chart mode, optionally
 * remembering the answer in preferences. Subclasses supply the fragment through
 * createDefaultFragment or createAlternateFragment. The request taken in onCreate is held until
 * onResume consumes it through findSeries, and most other DataProvider lookups return null.
 */
package com.veldefen.ui.chart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.nfta.AnalisisDetailActivity;

import java.util.List;

import org.achartengine.model.Line;

import unnamed.ArrayIds;
import unnamed.AppNavigation;
import unnamed.AccountPreferences;
import unnamed.UserConfigStorage;
import unnamed.ChartHandler;
import unnamed.ChartStyle;
import unnamed.ChartView;
import unnamed.ConditionNode;
import unnamed.DataProvider;
import unnamed.Quote2;
import unnamed.QuoteListener;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.TradingChartView;
import unnamed.ValueSeries;
import unnamed.ViewIds;
import unnamed.ViewStyles;
import unnamed.ChartOpenRequest;
import unnamed.WorkspaceTagItem;

public abstract class AbstractChartInstrumentActivity extends BaseActivity implements ChartHandler,
ChartFragment.ChartHost, DataProvider, QuoteListener
{
	/**
	 * Read from the FinishWhenConfigurationChanged extra. When true, a configuration change saves
	 * the chart and closes the screen.
	 */
	public boolean finishOnConfigChange;
	public SharedPreferences preferences;
	public ChartFragment chartFragment;
	/**
	 * Pending request taken from the session in onCreate. findSeries hands it out once and then
	 * clears it.
	 */
	public ChartOpenRequest chartInstrument;
	public boolean chartSaved;
	/**
	 * Parsed from the ChartId string extra, and null when that extra is absent. It also tags the
	 * fragment and is the value findIndex reports.
	 */
	public Integer chartId;

	public final void setResultCode(int code)
	{
		// The result carries only the code, with an empty intent.
		Intent i = new Intent();
		setResult(code, i);
	}


	@Override
	public final void attachChartView(ChartFragment fragment, ChartView holder)
	{
		// Only the fragment is kept; the view holder is not stored.
		this.chartFragment = fragment;
	}

	/**
	 * Override the default back button behavior to be able to ask the end user if he wants to save the chart.
	 */
	@Override
	public void onBackPressed()
	{
		// The toolbar can veto leaving, in which case back does nothing.
		if (!chartFragment.getToolBar().canClose())
		{
			return;
		}
		// Code 2 marks a back-press exit. The chart is saved before any dialog appears.
		setResultCode(2);
		saveCurrentChart();
		boolean shouldAsk = shouldSaveChartOnExit();
		if (!shouldAsk)
		{
			super.onBackPressed();
		}
		else
		{
			showSaveChartDialog(
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The remember flag is read when a button is clicked, so ticking the
							// dialog's checkbox beforehand takes effect.
							boolean saveRememberMessage = preferences.getBoolean(
									"save_chart_ask_me_remember_settings",
									false);
							String[] mainArray = AbstractBaseApplication.resources.getStringArray(ArrayIds.saveChartModes);
							// Positive stores mode entry 1 and marks the mode saved. Neutral
							// stores entry 2 and marks it unsaved. Either one stores the mode only
							// when remember is ticked. Any other button just closes the screen.
							switch (which)
							{
							case DialogInterface.BUTTON_POSITIVE:
							{
								if (saveRememberMessage)
								{
									preferences.edit()
									.putString(
											"save_chart_mode",
											mainArray[1])
											.commit();
								}
								chartFragment.setChartModeSaved(true);
								// Close the activity so the
								// chart keeps the saved mode
								AbstractChartInstrumentActivity.super.onBackPressed();
								break;
							}
							case DialogInterface.BUTTON_NEUTRAL:
							{
								if (saveRememberMessage)
								{
									preferences.edit()
									.putString(
											"save_chart_mode",
											mainArray[2])
											.commit();
								}
								chartFragment.setChartModeSaved(false);
								// Close the activity so the
								// chart keeps the saved mode
								AbstractChartInstrumentActivity.super.onBackPressed();
								break;
							}
							default:
								AbstractChartInstrumentActivity.super.onBackPressed();
							}
						}
					});
		}
	}


	/**
	 * Override this method to inject the base behavior for the chart instrument
	 * instances.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!canProceed())
		{
			return;
		}
		preferences = UserConfigStorage.getPreferences(this);
		// Initialize the chart style.
		AbstractBaseApplication application = getAppInstance();
		ChartStyle style = application.getChartStyle();
		// Retrieve the extra passed by other activities
		Bundle extras = getIntent().getExtras();
		// ChartId arrives as a string, and a non-numeric value makes parseInt throw.
		String rawCharId = extras.getString("ChartId");
		this.chartId = (rawCharId == null) ? null : Integer.parseInt(rawCharId);
		// Takes the request stored for this id. Without one there is nothing to chart, so the
		// screen closes.
		chartInstrument = application.getCurrentSession().takeOrder(chartId);
		if (chartInstrument == null)
		{
			finish();
			return;
		}
		finishOnConfigChange = 
				extras.getBoolean(
						"FinishWhenConfigurationChanged",
						false);
		Quote2 cs = chartInstrument.getQuote();
		// Ids of 1000 or more get the alternate fragment. For example, 1000 gives the alternate
		// fragment, while 999 or null gives the default one.
		if (this.chartId != null && this.chartId >= 1000)
		{
			this.chartFragment = this.createAlternateFragment(cs,
					this.chartInstrument.getWorkspace());
		}
		else
		{
			this.chartFragment = this.createDefaultFragment(cs,
					this.chartInstrument.getWorkspace());
		}
		// Creating a container for
		// the chart fragment
		final FrameLayout frame = new FrameLayout(this);
		// The fixed id 1 names the container that the fragment transaction below targets.
		frame.setId(1);
		frame.setBackgroundColor(style.getBackgroundColor());
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		actionBar.hideCustomView();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// With an id, the fragment is tagged with its decimal string, for example "1005".
		if (this.chartId == null)
		{
			ft.replace(frame.getId(), this.chartFragment);
		}
		else
		{
			ft.replace(frame.getId(), this.chartFragment,
					this.chartId.toString());
		}
		ft.commit();
		// Runs the transaction now, so the fragment is attached before onCreate returns.
		fm.executePendingTransactions();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Code 4 marks a close caused by a configuration change.
		if (finishOnConfigChange)
		{
			setResultCode(4);
			saveCurrentChart();
			finish();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Skipped when finishing, because the back, refresh, addSeries and configuration-change
		// paths save before they finish. The early finish in onCreate happens before any fragment
		// exists.
		if (!isFinishing())
		{
			saveCurrentChart();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The return value is discarded. The call checks the pending request against chartId and
		// clears it.
		findSeries(chartId);
	}

	@Override
	public      void onQuoteUpdate(int itemKey, int viewKey, String veldefenSymbol, String time, String desc, long localQuoteId, Quote2 sq)
	{
		// Forwards the quote details to the analysis screen, reordering the arguments to fit its
		// launch signature.
		AnalisisDetailActivity.launch(this, sq,  time, desc, viewKey,itemKey, veldefenSymbol, localQuoteId);
	}
	@Override
	public       void reset()
	{
		// Toolbar toggling on tap stays off unless the show_toolbar_on_tap preference is set.
		boolean show = new AccountPreferences(this,this.getUserSession().getSettings()).getPrefs().getBoolean("show_toolbar_on_tap",   false);
		if(!show)
			{return;}
		
		ConditionNode cond = chartFragment.getChartModel().getNewsSource().getCurrentSeries();
		Line alert = chartFragment.getChartModel().getLineSelector().getSelectedLine();
		
		// With neither a current series nor a selected line, a tap toggles the toolbar. Otherwise
		// the toolbar is only ever shown, never hidden.
		if(cond==null&&alert==null)
			{
			if(chartFragment.getToolBar().getVisibility()==View.VISIBLE)
			chartFragment.getToolBar().setVisibility(View.GONE);
			else chartFragment.getToolBar().setVisibility(View.VISIBLE);
			
			}
		else
			{
			if(chartFragment.getToolBar().getVisibility()==View.GONE)
			chartFragment.getToolBar().setVisibility(View.VISIBLE);
			}
	}
	
	
	
	@Override
	public void clearCache(){

	
	}
	/**
     * Handles the end of the chart instrument lifetime. This contains
     * all the logic for closing the chart.
     */
    @Override
    public final void refresh()
    {
        // Code 1 marks this close path. The rest mirrors onBackPressed, but it ends with finish
        // instead of the base back handling.
        this.setResultCode(1);
        this.saveCurrentChart();
        boolean shouldAsk = this.shouldSaveChartOnExit();
        if (!shouldAsk)
            this.finish();
        else
            this.showSaveChartDialog(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface animals, int which)
                {
                    boolean saveRememberMessage = AbstractChartInstrumentActivity.this.preferences
                    		.getBoolean("save_chart_ask_me_remember_settings",
                    		false);
                    String[] mainArray = AbstractBaseApplication.resources.getStringArray( ArrayIds.saveChartModes);
                    switch (which)
                    {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        if (saveRememberMessage)
                        {
                            AbstractChartInstrumentActivity.this.preferences
                                    .edit()
                                    .putString(
                                    		"save_chart_mode",
                                            mainArray[1]).commit();
                        }
                        AbstractChartInstrumentActivity.this.chartFragment.setChartModeSaved(true);
                        AbstractChartInstrumentActivity.this.finish();
                        break;
                    }
                    case DialogInterface.BUTTON_NEUTRAL:
                    {
                        if (saveRememberMessage)
                        {
                            AbstractChartInstrumentActivity.this.preferences
                                    .edit()
                                    .putString(
                                    		"save_chart_mode",
                                            mainArray[2]).commit();
                        }
                        AbstractChartInstrumentActivity.this.chartFragment.setChartModeSaved(false);
                        AbstractChartInstrumentActivity.this.finish();
                        break;
                    }
                    default:
                        AbstractChartInstrumentActivity.this.finish();
                    }
                }
            });
    }

    public final void saveCurrentChart()
    {
        // The fragment's current state is rebuilt as a request and stored in the session through
        // storeOrder, the same session onCreate takes requests from.
        ChartOpenRequest is = this.chartFragment.buildChartRequest();
        this.saveChartInstrument(is);
    }

    public final void saveChartInstrument(ChartOpenRequest is)
    {
        this.getAppInstance().getCurrentSession()
        		.storeOrder(is);
    }

    public abstract ChartFragment createDefaultFragment(Quote2 cs,
            Workspace w);

    public abstract WorkspaceTagItem createAlternateFragment(Quote2 cs,
            Workspace w);

    @Override
    public final boolean isReady()
    {
        return true;
    }

    @Override
    public final ChartOpenRequest findSeries(
            Integer chartId)
    {
        // The checks run only while a request is pending. Once it has been consumed, later calls
        // return null without checking.
        if (this.chartInstrument != null)
        {
            // Example: chartId 1005 with tag 1005 passes, while a tag of 7 or a null tag throws. A
            // null chartId passes only with a null tag.
            if (chartId == null)
            {
                if (this.chartInstrument.getTag() != null)
                    throw new IllegalArgumentException("The chart instrument id does not match.");
            }
            else
            {
                if (this.chartInstrument.getTag() == null
                        || this.chartInstrument.getTag().intValue() != chartId.intValue())
                    throw new IllegalArgumentException("The chart instrument id does not match.");
            }
        }
        ChartOpenRequest instr = this.chartInstrument;
        // Cleared so the request is handed out at most once.
        this.chartInstrument = null;
        return instr;
    }

    @Override
    public final Quote2 getInstrument(int index)
    {
        // This host serves no index lookups here; this getter and the three after it each return
        // null.
        return null;
    }

    @Override
    public final Workspace getWorkspace(int index)
    {
        return null;
    }

    @Override
    public final ValueSeries getRecord(int index)
    {
        return null;
    }

    @Override
    public final TradingChartView getFeed(int index)
    {
        return null;
    }

    @Override
    public Integer findIndex(ChartFragment fragment)
    {
        // Reports the chart id as the index, whichever fragment is passed.
        return this.chartId;
    }

    @Override
    public final void addSeries(ChartOpenRequest instrument)
    {
        // Applies the same toolbar veto as onBackPressed.
        if (!this.chartFragment.getToolBar().canClose())
        {
            return;
        }
        // Code 3. Unlike the other paths, it stores the given instrument rather than the
        // fragment's current state.
        this.setResultCode(3);
        this.saveChartInstrument(instrument);
        boolean shouldAsk = this.shouldSaveChartOnExit();
        if (!shouldAsk)
        {
            this.finish();
        }
        else
        {
            this.showSaveChartDialog(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface animals, int which)
                {
                    boolean saveRememberMessage = AbstractChartInstrumentActivity.this.preferences
                    		.getBoolean("save_chart_ask_me_remember_settings",
                    		false);
                    String[] mainArray = AbstractBaseApplication.resources.getStringArray( ArrayIds.saveChartModes);
                    switch (which)
                    {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        if (saveRememberMessage)
                        {
                            preferences
                                    .edit()
                                    .putString(
                                    		"save_chart_mode",
                                            mainArray[1]).commit();
                        }
                        AbstractChartInstrumentActivity.this.chartFragment.setChartModeSaved(true);
                        AbstractChartInstrumentActivity.this.finish();
                        break;
                    }
                    case DialogInterface.BUTTON_NEUTRAL:
                    {
                        if (saveRememberMessage)
                        {
                            preferences
                                    .edit()
                                    .putString(
                                    		"save_chart_mode",
                                            mainArray[2]).commit();
                        }
                        AbstractChartInstrumentActivity.this.chartFragment.setChartModeSaved(false);
                        AbstractChartInstrumentActivity.this.finish();
                        break;
                    }
                    default:
                        AbstractChartInstrumentActivity.this.finish();
                    }
                }
            });
        }
    }

    public final boolean shouldSaveChartOnExit()
    {
        boolean askMe = preferences
                .getBoolean(
                		"save_chart_ask_me_remember_settings",
                		false);
        String[] mainArray = AbstractBaseApplication.resources.getStringArray(ArrayIds.saveChartModes);
        // Returns true, which shows the dialog, only when remember is off and the stored mode
        // equals entry 0 of saveChartModes. A missing mode defaults to entry 1, so by default no
        // dialog appears. Example: remember off with mode entry 0 gives true; mode entry 2 gives
        // false.
        return !askMe && UserConfigStorage.getPreferences(this).getString("save_chart_mode", 
        		mainArray[1]).equals(mainArray[0]);
    }

    public void showSaveChartDialog(DialogInterface.OnClickListener listener)
    {
        // The editor is obtained up front so the checkbox listener can write through it later.
        final SharedPreferences.Editor editor = UserConfigStorage.getPreferences(this).edit();
        Resources res = this.getResources();
        LayoutInflater factory = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ThemedAlertDialog dialog = new ThemedAlertDialog(
                this);

        View view = factory.inflate(ResourceIds4.saveChartDialogLayout,
                null, false);
        TextView tv = (TextView) view.findViewById(ViewIds.dialogMessage);
        tv.setTextColor(AppNavigation.getAppState().getTextColor());
        tv.setText(getString(StringRes.saveChartMessage));

        CheckBox checkBox = (CheckBox) view.findViewById(ViewIds.rememberCheckBox);
        ViewStyles.applyDefaultTheme(checkBox);
        checkBox.setText(getString(StringRes.rememberChoice));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked)
            {
                // Each toggle is committed immediately, before any dialog button is pressed, so
                // the listeners' remember check sees it.
                editor.putBoolean(
                		"save_chart_ask_me_remember_settings",
                        isChecked);
                editor.commit();
            }
        });

        dialog.setTitle(AbstractBaseApplication.resources.getString(StringRes.saveChartTitle));
        
        dialog.setView(view);
        // Only positive and neutral buttons are set. The neutral button reaches the listeners'
        // don't-save branch.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                res.getString(StringRes.saveChartPositive), listener);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                res.getString(StringRes.saveChartNegative), listener);
        dialog.show();
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("Statistics", "onActivityResult: ?????????????????????? ");
    	
    	// Code 234 only adds a second log line; all handling is left to the superclass.
    	if(resultCode == 234) {
    		Log.d("Statistics", "onActivityResult: !!!!!!!!!!!!!!!!!!!! ");
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);  
    }
    
    public void handleAlerts(List alerts) {
    	System.out.println("AbstractChartInstrumentActivity.onAlertTriggered() !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
    	// The null checks cover a fragment, view or renderer that does not exist yet, in which
    	// case the alerts are not passed on. The renderer is cast to TradingChartView.
    	if (chartFragment != null && chartFragment.getChartView() != null  && chartFragment.getChartView().getRenderer() != null  )
    	{
    		System.out.println("AbstractChartInstrumentActivity.onAlertTriggered() ********************************************** ");
    		((TradingChartView)chartFragment.getChartView().getRenderer()).getLineRenderer().syncAlerts(alerts, true);    		
    	}
    }
    
    public void refreshChartData() {
    	// Uses the same guards as handleAlerts, but only schedules a refresh rather than syncing
    	// anything now.
    	if (chartFragment != null && chartFragment.getChartView() != null  && chartFragment.getChartView().getRenderer() != null  )
    	{
    		((TradingChartView)chartFragment.getChartView().getRenderer()).getLineRenderer().scheduleRefresh();    		    		
    	}    	
    }
}
