/*
 * Runs a single-story screen. onCreate hosts a ChannelNewsFragment tagged "Story" and passes it
 * the intent extras as its arguments. onResume fills the action bar from that fragment's items and
 * sends a "story" analytics event. The button handlers and openStory forward to the same fragment,
 * and openStory also logs an "alert_story" event.
 */
package com.veldefen.ui.news;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppNavigation;
import unnamed.ChannelNewsFragment;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;

public class NewsStoryActivity extends BaseActivity {

	public boolean alertSet = false;
	public boolean chartShown = false;

	public List storyItems = new ArrayList();
    public String storyId = null;
    public String sourceDescription = null;
	public List pendingItems = new ArrayList();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!canProceed()) {
			return;
		}
		
		setPageTitle(getResources().getString(StringRes.Ua));
		
		// redirect to the start screen when the text scale is not initialized
		if(getUserSession().getAppConfig().getZoom() == -1.0F) {
			Intent i = new Intent().setClass(this, getAppInstance().getSplashActivityClass());
			startActivity(i);
			
			finish();
			return;
		}

		setContentView(ResourceIds4.t1);

		Bundle intentParams = AppNavigation.sharedBundle;

        View contentLayout = (LinearLayout) findViewById(ViewIds.kd);
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        Intent params = getIntent();

        Fragment frag = new ChannelNewsFragment();

        // The fragment gets every extra from the launching intent, including the "source" and
        // "sourceDescr" keys that sendBannerAdClick reads later.
        frag.setArguments(params.getExtras());
		
		// commit() runs later, and the fragment reads its arguments once the activity has started,
		// so buildOptionsMenu runs in onResume.
		getSupportFragmentManager().beginTransaction().add(ViewIds.id, frag, "Story").commit();
	}

	private void buildOptionsMenu() {
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitleResource(StringRes.Ua);

        actionBar.setTabs(getStoryItems());
    }

    /**
     * Falls back to an empty list when the fragment is not yet attached under its tag.
     */
    private List getStoryItems() {
        ChannelNewsFragment frag = (ChannelNewsFragment) getSupportFragmentManager().findFragmentByTag("Story");
        if (frag != null) {
            return frag.getItems();
        }

        return new ArrayList();
    }

	/**
	 * Unlike the list screen, up simply closes this activity.
	 */
	@Override
	public void goUp(View button) {
        finish();
	}

	public void setAlert(View button) {
        getStoryFragment().onTradeClicked();
	}

    public void showAlertManager(View button) {
        getStoryFragment().onFilterAlerts();
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
    public void onResume() {
		Bundle arg0 = AppNavigation.sharedBundle;

        super.onResume();
        // Skipped when the base class provides no action bar.
        if (actionBar != null) buildOptionsMenu();

        sendBannerAdClick();
	}

	/**
	 * "source" is split on '|', and index 1 is read, so a value like "123|prov" gives storyID
	 * "123" and provider "prov". When "source" is present, "sourceDescr" must also be present. If
	 * it contains '#', the text from '#' up to the first '|' is cut out, so "abc#x|def" becomes
	 * "abc|def". The result is then mapped to a display label.
	 */
	public void sendBannerAdClick() {
        String source = getIntent().getExtras().getString("source");
        if(source == null) {
            return;
        }

        String[] sourceArr = source.split("\\|");

        String sourceDescription = getIntent().getExtras().getString("sourceDescr");
        if(sourceDescription.contains("#")) {
            sourceDescription = sourceDescription.substring(0, sourceDescription.indexOf('#')) + sourceDescription.substring(sourceDescription.indexOf('|'), sourceDescription.length());
        } 
        
        String source2 = getUserSession().getAppConfig().getParameterLabel(sourceDescription);
        
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("storyID", sourceArr[0]);
		m.put("provider", sourceArr[1]);
		m.put("newsSource", source2);
		
		getAppInstance().sendAnalyticsEvent("story", m);
	}

	/**
	 * Records the instrument as "id|provider".
	 */
	private void trackAlertStory(String id, String provider) {

		HashMap<String, String> m = new HashMap<String, String>();
		m.put("instrument", id + "|" +provider);
		
		AbstractBaseApplication.sendAnalyticsEvent("alert_story", m);

	}


	private void setChartMode(boolean mode) {
        getStoryFragment().onApplyAction(mode);
	}


	public void showChart(View button) {
		setChartMode(true);
	}

	public void startFullQuote(View button) {
		setChartMode(false);
	}


	private ChannelNewsFragment getStoryFragment() {
        return (ChannelNewsFragment) getSupportFragmentManager().findFragmentByTag("Story");
    }

	/**
	 * Shows the alert price in the story fragment, then logs the story id with the snapshot id.
	 */
	public void openStory(Object context, String listId, String storyId, String snapshotId,
				   String rawInstrument, int index) {

        getStoryFragment().showAlertPrice(rawInstrument, listId, storyId, snapshotId, rawInstrument);
        trackAlertStory(storyId, snapshotId);
	}

    public void refreshStory(String key, int sourceId) {
        getStoryFragment().showStory(key, sourceId);
    }
}
