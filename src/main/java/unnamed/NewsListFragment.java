/*
 * Shows a news list for one instrument, a search query, or the global feed, and falls back to
 * global news when the instrument has none. onCreate reads the symbol, ISIN and query;
 * onSaveInstanceState writes them back. onCreateView builds the NewsListView, and setupListView
 * wires up its adapter and click handling. onResume (while pendingReload is set) and un-hiding
 * register the NewsMonitor listener through refreshNewsList; onPause and hiding unregister it.
 * Snapshots arrive in the listener from createNewsCallback, which updates the adapter according to
 * the feed that sent them. The list view's paused flag marks that the global fallback is shown
 * instead of instrument news.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.veldefen.news.feed.model.NewsAttachment;
import com.veldefen.news.feed.model.UrlAttachment;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.news.NewsListView;
import com.veldefen.ui.newsceltick.AbstractCeltickFragment;
import com.veldefen.ui.newsceltick.CeltickListItemData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends BaseFragment {
    /**
     * Created and registered with the config store in onAttach, and null again after onDetach.
     * startNewsFeed locks on it, reads its flags and clears them.
     */
    public FlagSet subscription;
    public NewsListView newsListView;
    public FragmentCallback host;
    public String quoteSymbol;
    public String isin;
    public String query;
    /**
     * Set once an empty instrument snapshot has started the global fallback monitor, so that start
     * happens only once per fragment.
     */
    public boolean noticeShown;
    public NewsMonitor.NewsListener newsListener;
    /**
     * Starts true, and refreshNewsList sets it true again, so every onResume refreshes.
     */
    public boolean pendingReload = true;
    public View emptyView;

    public NewsListFragment() {
    }

    /**
     * With no symbol, only the global feed is monitored. With a symbol, the cached instrument news
     * decides the start: if it is empty, the global fallback is monitored and paused is set;
     * otherwise instrument news shows. The instrument is monitored either way, so later snapshots
     * can replace the fallback. monitorGlobalNews gets true as its second argument for non-premium
     * users.
     */
    private void refreshNewsList() {
        this.pendingReload = true;
        boolean premium = this.getComponent().getSettings().isPremium();
        if (this.quoteSymbol == null) {
            this.newsListView.paused = true;
            NewsMonitor.monitorGlobalNews(this.newsListener, !premium);
        } else {
            List news = NewsMonitor.getNews(this.quoteSymbol);
            if (news.isEmpty()) {
                this.newsListView.paused = true;
                NewsMonitor.monitorGlobalNews(this.newsListener, !premium);
            } else {
                this.newsListView.paused = false;
            }

            NewsMonitor.monitorInstrument(this.quoteSymbol, this.isin, this.newsListener);
        }

    }

    /**
     * The item key is either JSON, with a required "t" for the description and an optional "s" for
     * the summary, or plain text. For example, {"t":"A","s":"B"} gives description A and summary
     * B, while {"s":"B"} fails on "t" and uses the whole key as the description. Every attachment
     * is cast to UrlAttachment, and null URLs are skipped.
     */
    public static CeltickListItemData buildListItemData(NewsItem item) {
        CeltickListItemData ret = new CeltickListItemData();
        ret.withHasStory(item.isCached());
        ret.withSnapshotNewsId(item.getLabel());

        try {
            JSONObject array = new JSONObject(item.getKey());
            ret.setDescription(array.getString("t"));

            try {
                ret.setSummary(array.getString("s"));
            } catch (JSONException ignored) {
                // the summary is optional
            }
        } catch (JSONException e) {
            // not JSON: the key itself is the description
            ret.setDescription(item.getKey());
        }

        ret.withTimestamp(item.getTime());
        ret.withStoryId(item.getValue());
        ret.setSource(item.getSource());
        List<NewsAttachment> attachments = item.getRecord().getItems();
        List<String> extUrls = new ArrayList<>();

        for (NewsAttachment newsAttachment : attachments) {
            String url = ((UrlAttachment)newsAttachment).getUrl();
            if (url != null) {
                extUrls.add(url);
            }
        }

        ret.setOtherUrls(extUrls);
        return ret;
    }

    /**
     * Missing keys leave the fields null. A null quoteSymbol selects the global feed, and a
     * non-null query selects search mode.
     */
    public void readArguments(Bundle args) {
        this.isin = args.getString("com.veldefen.isin");
        this.quoteSymbol = args.getString("com.veldefen.extra_quote_symbol");
        this.query = args.getString("com.veldefen.query");
    }

    /**
     * Prefills the adapter from the cache before any snapshot arrives: instrument news if there is
     * any, otherwise the cached global news.
     */
    public final void setupListView(View parent) {
        if (this.newsListener == null) {
            this.newsListener = this.createNewsCallback();
        }

        // paused is true exactly when there is no instrument, which means the global feed is what
        // is shown.
        this.newsListView.paused = this.quoteSymbol == null;
        this.newsListView.setVerticalFadingEdgeEnabled(false);
        int maxItems = this.getComponent().getAppConfig().getContext().getChart().getCapacity();
        NewsListAdapter newsAdapter = new NewsListAdapter(this.getActivity(), ResourceIds4.news_list_item, this.newsListView, maxItems);
        this.newsListView.newsAdapter = newsAdapter;
        this.newsListView.setAdapter(newsAdapter);
        List news = null;
        if (this.quoteSymbol != null) {
            news = NewsMonitor.getNews(this.quoteSymbol);
        }

        if (news == null || news.isEmpty()) {
            news = NewsMonitor.getNews("App_global_news");
        }
        newsAdapter.replaceItems(news);

        newsAdapter.loading = true;
        if (newsAdapter.getCount() > 0) {
            // pageIndex counts pages already held, using integer division. With a page size of 20,
            // 45 cached items give page 2.
            newsAdapter.pageIndex = news.size() / EntryCollection.DEFAULT_PRIORITY;
        }

        this.newsListView.setCacheColorHint(0);
        newsAdapter.maxItems = 0;
        // In search mode the list ignores global snapshots, is disabled, and loads its items from
        // a query label built from the search text.
        if (this.query != null) {
            this.newsListView.query = this.query;
            this.newsListView.ignoreGlobalNews = true;
            this.newsListView.setEnabled(false);
            TimedLabel newsInfo = this.createNewsQuery();
            this.newsListView.items = this.newsListView.loadNews(newsInfo);
        } else {
            newsAdapter.replaceItems(news);
        }

        // When offline, a tap only shows a toast. A tap on an empty item is a load-more request:
        // premium users get a confirm dialog, and others load the next page up to the chart
        // capacity. Any other item opens in the item view.
        this.newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (NewsListFragment.this.getComponent().getGlobalState().isOffline()) {
                    Toast.makeText(AppNavigation.getCurrentActivity(), StringRes.offline_message, Toast.LENGTH_LONG).show();
                } else {
                    NewsItem item = (NewsItem)parent.getAdapter().getItem(position);
                    NewsListAdapter adapter = (NewsListAdapter)parent.getAdapter();
                    NewsListView listView = (NewsListView)parent;
                    if (item.empty) {
                        if (NewsListFragment.this.getComponent().getSettings().isPremium()) {
                            (new DialogHelper(NewsListFragment.this.getActivity(), AppEnvironment2.getInstance(), NewsListFragment.this.getComponent().getSettings())).showConfirmDialog(NewsListFragment.this.getString(StringRes.confirm_dialog_title), StringRes.confirm_dialog_message, StringRes.confirm_dialog_button);
                        } else {
                            int max = NewsListFragment.this.getComponent().getAppConfig().getContext().getChart().getCapacity();
                            // allLoaded blocks a second request while one is pending. It is
                            // cleared again right after a search request, or when the next page is
                            // already cached; otherwise a snapshot clears it.
                            if (adapter.getCount() < max && !listView.allLoaded) {
                                listView.allLoaded = true;
                                ++adapter.pageIndex;
                                if (listView.ignoreGlobalNews) {
                                    NewsMonitor.loadMoreSnapshots("App_global_news_search", NewsListFragment.this.createNewsQuery(), (String)null);
                                    listView.allLoaded = false;
                                } else if (listView.paused) {
                                    List news = NewsMonitor.getNews("App_global_news");
                                    // A request is made only when the next page lies beyond the
                                    // cached items. For example, page 3 with a page size of 20
                                    // needs 60 items, so with 45 cached the monitor loads more;
                                    // otherwise the cached list is shown again.
                                    if (adapter.pageIndex * EntryCollection.DEFAULT_PRIORITY > news.size()) {
                                        NewsMonitor.loadMoreSnapshots("App_global_news", NewsListFragment.this.createNewsQuery(), (String)null);
                                    } else {
                                        listView.newsAdapter.replaceItems(news);
                                        listView.allLoaded = false;
                                    }
                                } else {
                                    String isin = NewsListFragment.this.isin;
                                    List instrumentNews = NewsMonitor.getNews(NewsListFragment.this.quoteSymbol);
                                    if (adapter.pageIndex * EntryCollection.DEFAULT_PRIORITY > instrumentNews.size()) {
                                        NewsMonitor.loadMoreInstrumentSnapshots(NewsListFragment.this.quoteSymbol, isin);
                                    } else {
                                        listView.newsAdapter.replaceItems(instrumentNews);
                                        listView.allLoaded = false;
                                    }
                                }

                                listView.refreshLastItem();
                            }
                        }
                    } else {
                        CeltickListItemData itemData = buildListItemData(item);
                        if (itemData != null) {
                            AbstractCeltickFragment.openItem(NewsListFragment.this.getActivity(), itemData, NewsListFragment.this.getTag(), false);
                        } else {
                            NewsListFragment.this.host.onFragmentChanged(item, NewsListFragment.this);
                        }
                    }
                }

            }
        });
    }

    /**
     * Stops the instrument monitor and removes this listener from both the global and the search
     * feeds. Called on pause and when the fragment is hidden.
     */
    public void unregisterNewsCallbacks() {
        if (this.quoteSymbol != null) {
            NewsMonitor.stopMonitor(this.quoteSymbol);
        }

        NewsMonitor.removeListener("App_global_news", this.newsListener);
        NewsMonitor.removeListener("App_global_news_search", this.newsListener);
    }

    /**
     * Under the subscription lock, clears all cached news if flag 128 is set. It then resets the
     * flags, even if clearing throws.
     */
    public void startNewsFeed() {
        synchronized(this.subscription) {
            try {
                if (this.subscription.intersects(128)) {
                    NewsMonitor.clearAll();
                }
            } finally {
                this.subscription.clear();
            }

        }
    }

    @Override
    public String getFragmentTag() {
        return AbstractBaseApplication.resources.getString(StringRes.news_fragment_tag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement FragmentCallback, whose onFragmentChanged is the other
        // path for opening an item.
        if (!(this.getActivity() instanceof FragmentCallback)) {
            throw new ClassCastException(this.getActivity() + " must implement " + FragmentCallback.class.getName());
        } else {
            this.host = (FragmentCallback)this.getActivity();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The null check keeps a repeated attach without a detach from registering a second
        // FlagSet.
        if (this.subscription == null) {
            this.subscription = new FlagSet();
            this.getApp().getConfigStore().addListener(this.subscription);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the launch arguments; both use the keys written by
        // saveState.
        if (savedInstanceState == null) {
            savedInstanceState = this.getArguments();
        }

        if (savedInstanceState != null) {
            this.readArguments(savedInstanceState);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation builds a new list view, so setupListView runs again with a fresh
        // adapter.
        this.newsListView = new NewsListView(inflater.getContext(), null, this.emptyView);
        this.newsListView.setBackgroundColor(this.getApp().getChartStyle().getBackgroundColor());
        this.setupListView(this.newsListView);
        return this.newsListView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Unregisters the FlagSet added in onAttach and drops it, so the next attach creates a new
        // one.
        this.getApp().getConfigStore().removeListener(this.subscription);
        this.subscription = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.unregisterNewsCallbacks();
        } else {
            this.refreshNewsList();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        this.unregisterNewsCallbacks();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.startNewsFeed();
        if (this.pendingReload) {
            this.refreshNewsList();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putAll(this.saveState());
        super.onSaveInstanceState(outState);
    }

    /**
     * Only onSnapshot acts; news, history and unavailable events are ignored.
     */
    public final NewsMonitor.NewsListener createNewsCallback() {
        return new NewsMonitor.NewsListener() {
            @Override
            public void onNews(NewsItem item, String instSymbol, int priority) {
            }

            @Override
            public void onUnavailable(String errorMessage) {
            }

            @Override
            public void onSnapshot(final List items, final String newsSymbol) {
                // The loading indicator is hidden even when the fragment is not resumed, but the
                // list itself changes only while the fragment is resumed.
                NewsListFragment.this.newsListView.hideLoading();
                if (NewsListFragment.this.isResumed()) {
                    final NewsListView listView = NewsListFragment.this.newsListView;
                    if (listView != null) {
                        final NewsListAdapter listAdapter = (NewsListAdapter)listView.getAdapter();
                        // For an instrument snapshot, a non-empty batch replaces the list with
                        // instrument news. An empty batch shows the cached global news and starts
                        // global monitoring once.
                        if (newsSymbol.equals(NewsListFragment.this.quoteSymbol)) {
                            listView.allLoaded = false;
                            if (items.size() > 0) {
                                listView.paused = false;
                                listAdapter.replaceItems(items);
                            } else {
                                // no instrument news: fall back to the global feed
                                listView.paused = true;
                                if (!NewsListFragment.this.noticeShown) {
                                    boolean premium = NewsListFragment.this.getComponent().getSettings().isPremium();
                                    NewsMonitor.monitorGlobalNews(this, !premium);
                                    NewsListFragment.this.noticeShown = true;
                                }

                                listAdapter.replaceItems(NewsMonitor.getNews("App_global_news"));
                            }
                        } else if (newsSymbol.equals("App_global_news")) {
                            // Global snapshots update the list only while it shows the global
                            // fallback, never a search's results (ignoreGlobalNews).
                            if (listView.paused && !listView.ignoreGlobalNews) {
                                listView.allLoaded = false;
                                listView.refreshLastItem();
                                listAdapter.replaceItems(items);
                            }
                        } else if (newsSymbol.equals("App_global_news_search")) {
                            listView.allLoaded = false;
                            listView.refreshLastItem();
                            listAdapter.replaceItems(NewsMonitor.getNews("App_global_news_search"));
                        }

                        listView.refreshLastItem();
                    }
                }

            }

            @Override
            public void onHistory(List items, String symbol) {
            }
        };
    }

    /**
     * The query label carries only the search text, with a zero time, null fields and a FALSE
     * flag.
     */
    public TimedLabel createNewsQuery() {
        return this.getApp().createLabel(this.query, 0L, null, null, null, null, Boolean.FALSE);
    }

    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putString("com.veldefen.extra_quote_symbol", this.quoteSymbol);
        bundle.putString("com.veldefen.isin", this.isin);
        bundle.putString("com.veldefen.query", this.query);
        return bundle;
    }
}
