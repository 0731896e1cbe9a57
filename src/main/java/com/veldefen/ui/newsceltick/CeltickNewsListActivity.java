package com.veldefen.ui.newsceltick;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.news.NewsListActivity;

import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.FragmentCallback;
import unnamed.Metadata;
import unnamed.NewsDetailFragment;
import unnamed.NewsTabsFragment;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;

/**
 * The celtick news screen: the news tabs (one list per configured news source, and the ribbon
 * when one is configured) under an action bar with the unread-alert badge. Stories open in their
 * own screen, so the story actions below only reach a "Story" fragment when a layout adds one.
 */
public class CeltickNewsListActivity extends BaseActivity implements FragmentCallback {

    /**
     * The authority of NewsSuggestionsProvider. The news search saves, reads and clears its recent
     * queries under it. Read once when the class loads.
     */
    public static final String AUTHORITY = AppEnvironment2.getInstance().getSession().getAuthority();

    /**
     * The calendar search keeps its recent queries in the same history as the news search.
     */
    public static final String SUGGESTIONS_AUTHORITY = AUTHORITY;

    public int unreadCount = 0;

    public NewsListActivity.UnreadNotificationsView unreadNotificationsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is not ready, this activity closes itself instead of staying empty.
        if (!canProceed()) {
            finish();
            return;
        }
        setContentView(ResourceIds4.celtickNewsListActivity);
        setUpActionBar(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                getString(StringRes.celtickNewsTitle));

        FragmentManager fm = getSupportFragmentManager();
        // A recreated activity keeps the fragment the manager restored.
        if (fm.findFragmentByTag("NewsTabs") == null) {
            fm.beginTransaction().replace(ViewIds.celtickNewsContainer, new NewsTabsFragment(), "NewsTabs").commit();
        }

        // Read-only sessions get no unread badge. The badge is seeded with the stored count, so a
        // count set before it existed still shows.
        BaseTradingSession session = getUserSession();
        if (!getAppInstance().isReadOnly()) {
            unreadNotificationsView = (NewsListActivity.UnreadNotificationsView)
                    LayoutInflater.from(this).inflate(ResourceIds4.P2, null, false);
            unreadNotificationsView.setState(session);
            unreadNotificationsView.setUnreadCount(unreadCount);
            actionBar.setCustomView(unreadNotificationsView);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    /**
     * A headline picked in a news tab (AbstractCeltickFragment's listener) opens its story in its own screen.
     */
    @Override
    public void onFragmentChanged(Metadata meta, Fragment fragment) {
        AppNavigation.openNewsStory(this, meta);
    }

    /**
     * Safe to call before the badge exists: the count is kept and applied when it is created.
     */
    public void updateUnreadCount(int count) {
        this.unreadCount = count;
        if (unreadNotificationsView != null) {
            unreadNotificationsView.setUnreadCount(count);
        }
    }

    /**
     * Null without a story pane.
     */
    public final NewsDetailFragment getStoryFragment() {
        return (NewsDetailFragment) getSupportFragmentManager().findFragmentByTag("Story");
    }

    /**
     * A pushed story's instrument is added to the shown story. Does nothing without a story pane.
     */
    public void onStoryItemSelected(Object source, String text, String instrument, String provider, String instrumentName, int requestId) {
        NewsDetailFragment story = getStoryFragment();
        if (story != null) {
            story.addWorkspaceItem(instrumentName, text, instrument, provider, instrumentName);
        }
    }

    /**
     * A changed story text reaches the shown story. Does nothing without a story pane.
     */
    public void notifyStoryChanged(String text, int storyId) {
        NewsDetailFragment story = getStoryFragment();
        if (story != null) {
            story.showResolvedContent(text, storyId);
        }
    }
}
