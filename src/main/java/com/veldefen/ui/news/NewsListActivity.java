/*
 * Runs the news list screen, either as a plain news list or as a results list for one search
 * query, chosen in onCreate from the intent action. initContent puts the application's list
 * fragment into one container and, when the layout has a story pane, keeps a ChannelNewsFragment
 * tagged "Story" beside it. The story actions (openStory, refreshStory and the chart, alert and
 * quote buttons) all reach that fragment by its tag. The unread alert count lives in a field and
 * is copied into the action-bar notification view whenever that view exists. onResume refreshes
 * the count, can show a restriction dialog, and sends a "news" analytics event.
 */
package com.veldefen.ui.news;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.datastorage.statistics.StatisticsNewsType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.notifications.AlertsListActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnimRes;
import unnamed.ActivityLauncher;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.ChannelNewsFragment;
import unnamed.ConfigLoader;
import unnamed.FragmentCallback;
import unnamed.MenuItemModel;
import unnamed.Metadata;
import unnamed.PreferenceStore;
import unnamed.PushRequests;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.UserAccount;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class NewsListActivity extends BaseActivity
        implements FragmentCallback {

    /**
     * Evaluated once when the class is initialised, so the app environment must already have a
     * session by the time this class is first loaded.
     */
    public static final String searchAuthority = AppEnvironment2.getInstance().getSession().getAuthority();

    /**
     * Read only by onBackPressed here; while it is null, back takes the default path and skips the
     * drawer check.
     */
    public NewsListView newsListView;

    /**
     * Set in onCreate before initContent runs, because buildOptionsMenu and sendBannerAdClick
     * branch on it.
     */
    public boolean searchMode;

    /**
     * Kept in the activity so that a notification view inflated later by buildOptionsMenu can be
     * seeded with the current count.
     */
    public int unreadCount = 0;
    public NewsListActivity.UnreadNotificationsView unreadNotificationsView;

    /**
     * Action-bar view holding the alert icon and the unread badge; it is built from a layout, so
     * its children are looked up once inflation finishes.
     */
    public static class UnreadNotificationsView extends RelativeLayout {

        public TextView countView;
        public ImageView alertIcon;
        /**
         * Cached so that a count set before the children exist can be applied in bindViews.
         */
        public int unreadCount = 0;
        /**
         * Must be supplied through setState before the icon is tapped, because the click handler
         * reads its settings.
         */
        public BaseTradingSession state;

        public UnreadNotificationsView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public UnreadNotificationsView(Context context, AttributeSet attrs, int style) {
            super(context, attrs, style);
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();
            // The child views can only be found after inflation has completed.
            bindViews();
        }

        /**
         * Looks up and themes the badge and icon, applies the cached count, and hides both views
         * when the current session's instrument list does not contain "com.veldefen.alert".
         */
        public final void bindViews() {
            countView = (TextView) findViewById(ViewIds.P6);
            ViewStyles.applyDefaultTheme(countView);

            alertIcon = (ImageView) findViewById(ViewIds.u2);
            ViewStyles.setTintedImage(alertIcon, ResourceIds2.y, AppNavigation.getAppState().getTheme().getPrimaryColor(), AppNavigation.getAppState().getTheme().getSecondaryColor());

            // Replays any count that was set while countView was still null.
            setUnreadCount(unreadCount);

            alertIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Syncs alerts for this device's push id and the trading account before the
                    // alerts list is opened.
                    PushRequests.syncAlerts(PreferenceStore.getPushDeviceId(getContext(), state.getSettings()),
                            state.getSettings().getTradingAccountKey());

                    Intent intent = new Intent().setClass(getContext(), AlertsListActivity.class);
                    intent.putExtras(new Bundle());
                    getContext().startActivity(intent);
                }
            });

            List moduleList = ((AbstractBaseApplication) getContext().getApplicationContext()).getCurrentSession().getInstruments();
            if (!moduleList.contains("com.veldefen.alert")) {
                countView.setVisibility(View.GONE);
                alertIcon.setVisibility(View.GONE);
            }
        }

        /**
         * A count of 0 hides the badge, and any other value is shown as its text, so 3 shows "3".
         * Before bindViews has run, the value is only stored.
         */
        public void setUnreadCount(int count) {
            unreadCount = count;

            if (countView != null) {
                if (count == 0) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setText(String.valueOf(count));
                    countView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setState(BaseTradingSession state) {
            this.state = state;
        }

    }

    @Override
    public void onCreate(Bundle arg1) {
        setPageTitle("News");

        super.onCreate(arg1);
        // When canProceed() is false, no content or fragments are set up at all.
        if (canProceed()) {
            Intent params = getIntent();

            searchMode = false;

            Bundle fragmentArgs = null;
            // The search query is added to recent suggestions. All intent extras become the list
            // fragment's arguments, so the fragment receives "com.veldefen.query" as well.
            if (Intent.ACTION_SEARCH.equals(params.getAction())) {
                String q = params.getStringExtra("com.veldefen.query");
                new SearchRecentSuggestions(this, searchAuthority,
                        SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
                        .saveRecentQuery(q, null);

                // For a plain launch fragmentArgs stays null, so the list fragment keeps whatever
                // arguments it already has.
                fragmentArgs = params.getExtras();
                searchMode = true;
            }

            initContent(fragmentArgs, arg1);
        }
    }

    /**
     * Builds one fragment transaction for both panes. A story fragment is added only when the
     * layout has the story container and none is registered under "Story" yet, so a recreated
     * activity does not get a duplicate. A leftover story fragment is removed when the layout has
     * no such container. The list fragment is then replaced into its own container.
     */
    public final void initContent(Bundle fragmentArgs, Bundle arg1) {
        setContentView(ResourceIds4.q1);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        if (findViewById(ViewIds.id) != null) {
            if (getStoryFragment() == null) {
                fragmentTransaction.add(ViewIds.id, new ChannelNewsFragment(), "Story");
            }
        } else if (getStoryFragment() != null) {
            fragmentTransaction.remove(getStoryFragment());
        }

        AbstractBaseApplication app = getAppInstance();
        Fragment frag = app.getDataSource();
        if (fragmentArgs != null) {
            // Arguments must be attached before the transaction is committed.
            frag.setArguments(fragmentArgs);
        }

        fragmentTransaction.replace(ViewIds.Y7, frag, "NewsList");

        // commit() only schedules the transaction, so the fragments attach later on the main
        // thread.
        fragmentTransaction.commit();

        View contentLayout = findViewById(ViewIds.y9);

        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.setBackgroundColor(app.getChartStyle().getBackgroundColor());

        // This relies on searchMode having been set in onCreate.
        buildOptionsMenu();
    }

    /**
     * In list mode the tabs are Search and the provider editor, and in search mode the tab list is
     * empty. Unless the app is read-only, search mode shows a title with an up arrow, and list
     * mode shows the notification view as a custom action-bar view. In read-only mode the display
     * options are left as they were.
     */
    private void buildOptionsMenu() {
        List<MenuItemModel> menuItems = new ArrayList<MenuItemModel>();

        if (!searchMode) {

            MenuItemModel searchMenuItem = new MenuItemModel(getString(StringRes.ve), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAppInstance().openNewsSearch(NewsListActivity.this);
                }
            });

            searchMenuItem.setIconRes(ResourceIds2.G);
            menuItems.add(searchMenuItem);

            MenuItemModel menuItem = new MenuItemModel(getString(StringRes.F6), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAppInstance().openNewsProviderEditor(NewsListActivity.this);
                }
            });

            menuItems.add(menuItem);
        }

        actionBar.setTabs(menuItems);

        BaseTradingSession session = getUserSession();
        if (!getAppInstance().isReadOnly()) {
            if (searchMode) {
                actionBar.setTitleResource(StringRes.Ta);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            } else {
                // Inflated without a parent and kept in a field so that later setUnreadCount calls
                // reach it.
                unreadNotificationsView =
                        (UnreadNotificationsView) LayoutInflater.from(this).inflate(ResourceIds4.P2, null, false);

                unreadNotificationsView.setState(getUserSession());
                unreadNotificationsView.setUnreadCount(unreadCount);

                actionBar.setCustomView(unreadNotificationsView);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            }
        }
    }

    @Override
    public void startSearch(String query, boolean fromActionBar, Bundle appSearchData, boolean globalSearch) {
        // In read-only mode the search request is dropped without starting the system search.
        if (!getAppInstance().isReadOnly()) {
            super.startSearch(query, fromActionBar, appSearchData, globalSearch);
        }
    }

    /**
     * If newsListView is missing or ignores global news, back is handled by default. Otherwise an
     * open drawer in a parent EditableTabActivity is closed first, and the press is consumed. The
     * exit animation is applied whenever the activity actually goes back.
     */
    @Override
    public void onBackPressed() {
        if (newsListView == null || newsListView.ignoreGlobalNews) {
            super.onBackPressed();
            overridePendingTransition(0, AnimRes.f);
            return;
        }

        Activity parent = getParent();

        if (parent != null && parent instanceof EditableTabActivity) {
            EditableTabActivity tabs = (EditableTabActivity) parent;
            if (tabs.getTabHost().isDrawerOpened()) {
                tabs.getTabHost().closeDrawer();
                return;
            }
        }
        super.onBackPressed();

        overridePendingTransition(0, AnimRes.f);
    }

    /**
     * The view may be null in search mode or read-only mode, and then only the field is updated.
     */
    public void setUnreadCount(int count) {
        this.unreadCount = count;
        if (unreadNotificationsView != null) {
            unreadNotificationsView.setUnreadCount(count);
        }
    }

    /**
     * Needs the "Story" fragment to be present, which only happens with the two-pane layout.
     */
    public void openStory(Object context, String listId, String storyId, String snapshotId,
                   String rawCategory, int index) {
        getStoryFragment().showAlertPrice(rawCategory, listId, storyId, snapshotId, rawCategory);
    }

    /**
     * Does nothing when there is no story pane.
     */
    public void refreshStory(String key, int sourceId) {
        if (getStoryFragment() != null) {
            getStoryFragment().showStory(key, sourceId);
        }
    }

    public void setAlert(View button) {
        getStoryFragment().onTradeClicked();
    }

    public void showAlertManager(View button) {
        getStoryFragment().onFilterAlerts();
    }

    /**
     * Uses the same tag that initContent gives the story fragment when it adds it.
     */
    public final ChannelNewsFragment getStoryFragment() {
        return (ChannelNewsFragment) getSupportFragmentManager().findFragmentByTag("Story");
    }

    /**
     * The chart button passes true to onApplyAction and the full-quote button passes false.
     */
    public void showChart(View button) {
        getStoryFragment().onApplyAction(true);
    }

    public void startFullQuote(View button) {
        getStoryFragment().onApplyAction(false);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing EditableTabActivity in the task and finishes
     * the activities above it.
     */
    @Override
    public void goUp(View button) {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(this, EditableTabActivity.class);
        startActivity(i);
    }

    /**
     * In search mode this does nothing. Otherwise it hands the launch of the news search screen to
     * the application as a pending navigation instead of starting it here. It returns false so the
     * framework does not show its own search UI.
     */
    @Override
    public boolean onSearchRequested() {
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            return false;
        }

        Intent spawnIntent = new Intent(this, this.getAppInstance().getNewsSearchActivityClass());
        // NO_HISTORY keeps the search screen out of the back stack once the user leaves it.
        spawnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        ActivityLauncher l = new ActivityLauncher(NewsListActivity.this, spawnIntent, 0, 0, false);
        getAppInstance().setPendingNavigation(l);

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        Bundle arg = AppNavigation.sharedBundle;

        super.onResume();

        overridePendingTransition(AnimRes.h, 0);

        // The badge is re-read from the account settings on every resume.
        setUnreadCount(getUserSession().getSettings().getPendingCount());

        // While the account is restricted and not subscribed, this dialog appears on every resume.
        // One button only dismisses it, and the other restarts the app with the current user's
        // email.
        if (getUserSession().getSettings().isRestricted() && !isSubscribed()) {

            ThemedAlertDialog dialog = new ThemedAlertDialog(this);

            dialog.setTitle(getString(StringRes.t2));
            dialog.setMessage(getString(StringRes.Ra));
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringRes.v4), onClickListener);

            DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserAccount account = getUserState(NewsListActivity.this).getSettings();
                    ConfigLoader.restartWithUser(NewsListActivity.this, account.getEmail(), false);
                }
            };

            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(StringRes.nf), onClickListener2);

            dialog.show();
            // Taps outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
        }

        sendBannerAdClick();
    }

    /**
     * Sends a "news" event. Search mode adds the NEWS_SEARCH type and the query under
     * "search_str", and list mode sends only the NEWS type.
     */
    public void sendBannerAdClick() {
        HashMap<String, String> m = new HashMap<String, String>();

        if (searchMode) {
            m.put("type", StatisticsNewsType.NEWS_SEARCH.getValue());
            String query = getIntent().getStringExtra("com.veldefen.query");
            m.put("search_str", query);
        } else {
            m.put("type", StatisticsNewsType.NEWS.getValue());
        }

        getAppInstance().sendAnalyticsEvent("news", m);
    }

    /**
     * When a story pane is present, the item's metadata is packed into a bundle and loaded into
     * that fragment in place; the time is stored as a string and the cached flag as a boolean.
     * Without a story pane, a separate story screen is opened for the item.
     */
    @Override
    public void onFragmentChanged(Metadata meta, Fragment newFragment) {
        ChannelNewsFragment storyFrag = (ChannelNewsFragment) getSupportFragmentManager().findFragmentByTag("Story");
        if (storyFrag != null) {
            final Bundle b = new Bundle();
            b.putString("source", meta.getLabel());
            b.putString("timestamp", String.valueOf(meta.getTime()));
            b.putString("sourceDescr", meta.getSource());
            b.putString("story", meta.getKey());
            b.putBoolean("com.veldefen.extra_has_story", meta.isCached());

            storyFrag.loadArguments(b);

        } else {
            AppNavigation.openNewsStory(this, meta);
        }
    }

    /**
     * Static helper that lets the dialog's anonymous listener reach the activity's session.
     */
    private static BaseTradingSession getUserState(NewsListActivity activity) {
        return activity.getUserSession();
    }
}
