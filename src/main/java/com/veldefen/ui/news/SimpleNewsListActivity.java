/*
 * Shows the news of one quote list, found in the app config by the "quoteListCode" intent extra.
 * onCreate builds the list view, its adapter, a click handler that opens stories and a NewsMonitor
 * listener. onResume fills the adapter from the monitor's cache and starts monitoring the entitled
 * symbols. onPause stops monitoring under the same chart-settings key. The listener only applies
 * snapshots whose cache key matches the current list, and hides the loading view once data arrives
 * or is unavailable.
 */
package com.veldefen.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.veldefen.datastorage.statistics.StatisticsNewsType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.AppUtils;
import unnamed.EntitlementChecker;
import unnamed.FilterSettings;
import unnamed.NewsListAdapter;
import unnamed.NewsMonitor;
import unnamed.ResourceIds4;
import unnamed.NewsItem;
import unnamed.StringRes;
import unnamed.StudyEngine;
import unnamed.ViewIds;
import unnamed.WorkspaceDTO;

/**
 * Shows the news of a single quote list.
 */
public class SimpleNewsListActivity extends BaseActivity {

    public WorkspaceDTO quoteSource;
    public NewsListView listView;
    public NewsMonitor.NewsListener newsLoadCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When canProceed fails, setup stops here and every field stays null.
        if (!canProceed()) return;
        // A zoom of -1 sends the user to the splash activity and finishes, so none of the list
        // setup below runs.
        if (getUserSession().getAppConfig().getZoom() == -1) {
            startActivity(new Intent().setClass(this, getAppInstance().getSplashActivityClass()));
            finish();
            return;
        }
        setContentView(ResourceIds4.simpleNewsList);

        Intent in = getIntent();
        quoteSource = getUserSession().getAppConfig().findStudy(in.getStringExtra("quoteListCode"));

        listView = findViewById(ViewIds.newsList);
        listView.headerView = findViewById(ViewIds.newsListHeader);
        listView.loadingView = findViewById(ViewIds.newsListLoading);
        // The loading view stays visible until a snapshot arrives, onUnavailable fires, or
        // onResume finds cached items or no entitled symbols.
        listView.loadingView.setVisibility(View.VISIBLE);
        listView.setCacheColorHint(AppNavigation.getAppState().getBackgroundColor());
        listView.setFastScrollEnabled(true);
        // Without chart settings the screen keeps only the loading view: no adapter, click
        // handler, listener or action bar setup. onResume and onPause test the same condition, so
        // the monitor is never started with the null listener.
        if (quoteSource.getChartSettings() == null) return;
        listView.setAdapter(new NewsListAdapter(getBaseContext(), ResourceIds4.newsListItem, listView, quoteSource.getChartSettings().getRowIndex()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Restricted users get a toast instead of a story.
                if (getUserSession().getSettings().isRestricted()) {
                    Toast.makeText(AppNavigation.getCurrentActivity(), StringRes.restrictedMessage, Toast.LENGTH_LONG).show();
                } else {
                    String c = getQuoteSource(SimpleNewsListActivity.this).getChartSettings().getKey();
                    // The tapped position is resolved under the current chart key. A null result
                    // opens nothing.
                    NewsItem sn = getListView(SimpleNewsListActivity.this).getOrLoadItem(c, position);
                    if (sn != null) {
                        AppNavigation.openNewsStory(SimpleNewsListActivity.this, sn);
                    }
                }
            }
        });

        newsLoadCallback = new NewsMonitor.NewsListener() {
            @Override
            public void onUnavailable(String cacheKey) {
                getListView(SimpleNewsListActivity.this).loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSnapshot(List news, String cacheKey) {
                // The monitor reports by cache key, so snapshots for any other list are dropped
                // and cannot overwrite this one.
                if (!cacheKey.equals(getQuoteSource(SimpleNewsListActivity.this).getChartSettings().getKey())) {
                    return;
                }
                getListView(SimpleNewsListActivity.this).newsAdapter.replaceItems(news);
                getListView(SimpleNewsListActivity.this).loadingView.setVisibility(View.GONE);
                // The list is enabled once real data has been applied.
                if (!getListView(SimpleNewsListActivity.this).isEnabled())
                    getListView(SimpleNewsListActivity.this).setEnabled(true);
            }

            // Single items and history are ignored. The list changes only through full snapshots.
            @Override
            public void onNews(NewsItem news, String cacheKey, int monitorKey) {
            }

            @Override
            public void onHistory(List history, String cacheKey) {
            }
        };

        setupAds();
    }

    private void setupAds() {
        actionBar.setDisplayOptions(32);
        // The title comes from a string resource whose name equals the chart title when one exists
        // (id not 0). Otherwise the raw title text is used.
        int id = AppUtils.getStringResourceId(quoteSource.getChartSettings().getTitle(), getPackageName());
        if (id != 0) {
            actionBar.setTitleResource(id);
        } else {
            actionBar.setTitle(quoteSource.getChartSettings().getTitle());
        }
        List items = new ArrayList<>();
        // An empty list leaves the action bar with no tabs.
        actionBar.setTabs(items);
    }

    /**
     * Sends a "news" analytics event of type HL_NEWS. When the chart settings have children, it
     * also sends the first child's keyword as country_code and its description as market. onResume
     * calls it on every resume.
     */
    public void sendBannerAdClick() {
        HashMap markerList = new HashMap<>();
        markerList.put("type", StatisticsNewsType.HL_NEWS.getValue());
        if (quoteSource.getChartSettings() != null) {
            List<FilterSettings> countryfilters = quoteSource.getChartSettings().getChildren();
            if (!countryfilters.isEmpty()) {
                markerList.put("country_code", countryfilters.get(0).getKeyword());
                markerList.put("market", countryfilters.get(0).getDescription());
            }
        }
        getAppInstance();
        AbstractBaseApplication.sendAnalyticsEvent("news", markerList);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (quoteSource.getChartSettings() != null) {
            // Stops updates for this list's key while paused. onResume starts the monitor again.
            NewsMonitor.stopMonitor(quoteSource.getChartSettings().getKey());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lists flagged ignoreGlobalNews skip both the cached reload and monitoring.
        if (quoteSource.getChartSettings() != null && listView != null && !listView.ignoreGlobalNews) {
            // Items kept from an earlier resume are shown at once, without waiting for a snapshot.
            if (listView.newsAdapter.getCount() != 0) {
                listView.loadingView.setVisibility(View.GONE);
                listView.setEnabled(true);
            }

            // The monitor's cached news for this key is shown before monitoring starts.
            listView.newsAdapter.replaceItems(NewsMonitor.getNews(quoteSource.getChartSettings().getKey()));
            String[] markers = quoteSource.getChartSettings().getVisibleNames();
            EntitlementChecker checker = getUserSession().getMarketData();
            List<String> validMarkerList = new ArrayList<>();
            // Only symbols the entitlement checker fully allows are monitored. For example,
            // visible names {A, B} with only B allowed start the monitor with {B}.
            for (String marker : markers) {
                if (checker.allowAll(marker)) {
                    validMarkerList.add(marker);
                }
            }
            if (!validMarkerList.isEmpty()) {
                // The final flag is true when the user's settings are not delayed.
                NewsMonitor.startMonitor(newsLoadCallback, quoteSource.getChartSettings().getKey(), validMarkerList.toArray(new String[0]), quoteSource.getChartSettings().getColIndex(), !getUserSession().getSettings().isDelayed());
            } else {
                // With no entitled symbol no monitor runs, so no callback would ever hide the
                // loading view; it is hidden here.
                listView.loadingView.setVisibility(View.GONE);
            }
        }
        sendBannerAdClick();
    }


    /**
     * Static accessors let the anonymous listeners above read the current fields of the activity.
     */
    public static NewsListView getListView(SimpleNewsListActivity activity) {
        return activity.listView;
    }

    public static WorkspaceDTO getQuoteSource(SimpleNewsListActivity activity) {
        return activity.quoteSource;
    }
}
