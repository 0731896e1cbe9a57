/*
 * ListView for news items with a themed divider and an optional loading indicator. loadNews starts
 * a NewsMonitor search and fills the adapter when a snapshot arrives for one of the two global
 * list ids. getOrLoadItem pages through the list: it either swaps in snapshots that are already
 * cached or asks the monitor for more. The ignoreGlobalNews and query fields decide whether any
 * loading happens.
 */
package com.veldefen.ui.news;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.EntryCollection;
import unnamed.NewsListAdapter;
import unnamed.NewsMonitor;
import unnamed.NewsItem;
import unnamed.TimedLabel;

public class NewsListView extends ListView {

    /**
     * Set only by the three-argument constructor, so every use checks it for null.
     */
    public View loadingView;

    public NewsListAdapter newsAdapter;
    public List items;

    public String query;
    public View headerView;

    public boolean ignoreGlobalNews = false;
    public boolean allLoaded = false;
    public boolean paused = false;

    public NewsListView(Context context, AttributeSet attrs, View loadingView) {
        super(context, attrs);

        setVerticalFadingEdgeEnabled(true);

        setDivider(new ColorDrawable(AppNavigation.getAppState().getSeparatorColor()));
        // One density-independent pixel, truncated to an int: density 2.0 gives 2 px, and 0.75
        // gives 0 px.
        setDividerHeight((int) (1 * AbstractBaseApplication.density));
        this.loadingView = loadingView;
        showLoading();
    }

    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVerticalFadingEdgeEnabled(true);

        setDivider(new ColorDrawable(AppNavigation.getAppState().getSeparatorColor()));
        setDividerHeight((int) (1 * AbstractBaseApplication.density));
    }

    public void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    public void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * An item flagged empty marks the end of the loaded page. pageIndex is advanced first. If the
     * cached list for listId now covers pageIndex times DEFAULT_PRIORITY entries (with a page size
     * P, reaching page 2 needs at least 2P), those entries replace the adapter items. Otherwise
     * loading is shown and more snapshots are requested. Null is returned in both cases, and a
     * real item is returned as is.
     */
    public NewsItem getOrLoadItem(String listId, int itemId) {
        NewsItem item = newsAdapter.getItem(itemId);
        if (item.empty) {
            newsAdapter.pageIndex++;
            List list = NewsMonitor.getNews(listId);

            if (newsAdapter.pageIndex * EntryCollection.DEFAULT_PRIORITY <= list.size()) {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);

                newsAdapter.replaceItems(list);
                allLoaded = false;
            } else {
                if (loadingView != null)
                    loadingView.setVisibility(View.VISIBLE);
                NewsMonitor.loadMoreSnapshots(listId,
                        AppEnvironment2.getInstance().getSession().createLabel(query, -1L, "", "", "", "", null), null);
            }
            return null;
        } else {
            return item;
        }
    }

    /**
     * Rebinds the last adapter row into the child at the last visible position; any exception
     * thrown along the way leaves the list as it was.
     */
    public void refreshLastItem() {

        try {
            int itemId = newsAdapter.getCount() - 1;

            if (itemId == -1)
                return;

            View view = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            newsAdapter.getView(itemId, view, this);

            return;
        } catch (Exception ex) {
        }
    }

    /**
     * Returns an empty list when no news sources are configured, or when there is no query and
     * global news is ignored. Otherwise it starts the search and returns the items field right
     * away, and the results reach the adapter later through onSnapshot.
     */
    public List loadNews(TimedLabel since) {
        String[] sources = AppEnvironment2.getInstance().getNetworkConfig()
                .getParameterNames();
        if ((query == null && ignoreGlobalNews) || sources.length == 0)
            return new ArrayList();

        NewsMonitor.search(since, new NewsMonitor.NewsListener() {

            @Override
            public void onSnapshot(List storyList, String listId) {
                // Only the global list and the global search list update this view, and the global
                // list is skipped while ignoreGlobalNews is set.
                if ((listId.equals("App_global_news") && ignoreGlobalNews)) {
                    return;
                }
                if (!listId.equals("App_global_news") && !listId.equals("App_global_news_search")) {
                    return;
                }

                newsAdapter.replaceItems(storyList);
                hideLoading();

                // Re-enables the list once data has arrived.
                if (!isEnabled()) {
                    setEnabled(true);
                }
            }

            @Override
            public void onUnavailable(String listId) {
            }

            @Override
            public void onNews(NewsItem quote, String listId, int position) {
            }

            @Override
            public void onHistory(List storyList, String listId) {
            }
        });
        return items;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
