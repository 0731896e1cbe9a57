/*
 * Drives a news list whose rows come from a StatusViewModel's live list. onAttach builds the
 * ListDataCallback, the source loader and the filter helper from the configured items, so it must
 * run before any load; onCreateView then builds the views, the adapter and the live-data observer.
 * Loads start from loadDefault or loadWithSymbols, for example on a header click. Results come
 * back through ListDataCallback, which writes them into the live list through showItems/updateList
 * or postValue. Each change reaches onItemsLoaded, which hands the list to the adapter, cancels
 * the startup refresh task and adds or drops the load-more footer; item clicks go to openItem.
 */
package com.veldefen.ui.newsceltick;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.news.framework.app2.requests.MonitorRequest;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdRecyclerAdapter;
import unnamed.EntitlementChecker;
import unnamed.FilterSettings;
import unnamed.FragmentCallback;
import unnamed.ImageLoader;
import unnamed.ItemLookup;
import unnamed.NewsAttachmentHelper;
import unnamed.NewsCeltickAdapter;
import unnamed.NewsListBinder;
import unnamed.Quote2;
import unnamed.NewsSourceGroup;
import unnamed.AppFragment;
import unnamed.RequestRouter;
import unnamed.StringRes;
import unnamed.ResourceIds4;
import unnamed.TradeReport;
import unnamed.ViewIds;
import unnamed.ViewStyles;
import unnamed.QuoteListHelper;
import unnamed.StatusViewModel;

public abstract class AbstractCeltickFragment extends AppFragment {

    public NewsCeltickAdapter adapter;
    public CelltickSourceLoader dataLoader;
    public View progressView;
    public StatusViewModel viewModel;
    public String fragmentKey;
    /**
     * Category handed to beginLoad on both load paths and to loadSources by loadDefault;
     * loadWithSymbols gives loadSources an empty category instead.
     */
    public final String categoryKey;
    public NewsListBinder dataRequester;
    public QuoteListHelper filterHelper;
    public LoadMoreItemView loadMoreView;
    public static String ANALYSES_TAG = "veldefen_analyses";


    public Quote2 symbolInfo;
    public List items;
    public View emptyView;
    /**
     * Count returned by the last beginLoad; onItemsLoaded drops the load-more footer once it
     * reaches the chart capacity.
     */
    public int loadedCount;
    public View.OnClickListener clickListener;
    public HoloButton retryButton;
    /**
     * Sets the retry button's visibility, and when set before onCreateView it switches the empty
     * view to the alert text that names the symbol.
     */
    public boolean buttonVisible;
    public FragmentCallback listener;
    public Handler handler;
    public boolean pendingUpdate;
    public boolean loadMoreEnabled;
    /**
     * Holds the timer for the 500 ms refresh started in onCreateView; onDestroyView cancels and
     * clears it.
     */
    private Timer refreshTimer;
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Because it reposts before notifying, the task repeats every 60 s once posted, until
            // onPause removes it from handler.
            handler.postDelayed(this, 60 * 1000);
            //we need to keep updating time labels
            //as the loading of an item might happen long ago
            getAdapter(AbstractCeltickFragment.this).notifyDataSetChanged();
        }
    };

    public AbstractCeltickFragment(List config, String tree, Quote2 symbolInfo, String categoryKey) {
        this.loadMoreEnabled = true;
        // new Handler() binds to the looper of the constructing thread, so the fragment must be
        // built on a thread that has one, normally the main thread.
        this.handler = new Handler();
        this.fragmentKey = "celltickFragment";
        this.items = config;
        // tree replaces the default key even when it is null; the key then selects the symbol
        // book, the checked sources and the story reports.
        this.fragmentKey = tree;
        // When null is passed, symbolInfo stays null, which makes a header click use loadDefault
        // rather than loadWithSymbols.
        if (symbolInfo != null) {
            this.symbolInfo = symbolInfo;
        }
        this.categoryKey = categoryKey;

    }
    /**
     * Chooses one of three actions: a flagged video opens through the attachment helper; a cached
     * item, or one without extra URLs, opens the story screen; otherwise each extra URL is
     * downloaded and opened in turn. The view is then reported against the symbol book for
     * fragmentKey, which requires the activity's application to be an AbstractBaseApplication.
     */
    public static void openItem(Activity activity, CeltickListItemData item, String fragmentKey,boolean isVideoEnabled) {
        if (isVideoEnabled){
            NewsAttachmentHelper.openVideo(item,activity);
        }else if (item.isCached()||item.getOtherUrls().isEmpty()) {
            CelltickNewsStoryActivity.openStory(activity, item, fragmentKey);
        }else{
            for (String url:(List<String>) item.getOtherUrls()){
                NewsAttachmentHelper.downloadAndOpenAttachment(activity,url);
            }


        }
        // Report event
        if (item != null) {
            CelltickNewsStoryActivity.reportStoryView(((AbstractBaseApplication) activity.getApplication()).
                    getCurrentSession().getSymbolBook(fragmentKey), item);
        }



    }

    /**
     * Prefers a request built from the symbol book's lookup map for section. When that yields null
     * it falls back to the checked-source ids through buildRequest, and returns null when both
     * fail; both use config's height.
     */
    public MonitorRequest resolveRequest(NewsSourceGroup config, String section) {

        TradeReport source = getComponent().getSymbolBook(section);
        int height = config.getHeight();

        MonitorRequest requestFromLookup = requestFromMap(config, section);
        if (requestFromLookup != null) {
            return requestFromLookup;
        } else {
            MonitorRequest entityRequest = buildRequest(section, height, source);
            if (entityRequest != null) {
                return entityRequest;
            } else {
                return null;
            }
        }
    }


    /**
     * An empty id string means no sources are checked, so no request is built and null is
     * returned.
     */
    public final MonitorRequest buildRequest(String section, int height, TradeReport source) {
        String ids = dataRequester.getMainAdapter().getMinimizedCheckedSources(getComponent(), this.getContext(), section);
        if (!ids.isEmpty()) {
            return dataRequester.getMainAdapter().buildRequestFromJson(height, ids, source);
        } else {
            return null;
        }
    }

    /**
     * Unlike buildRequest, this always delegates and passes the lookup map through whether or not
     * it is empty.
     */
    public final MonitorRequest requestFromMap(NewsSourceGroup config, String section) {
        TradeReport source = getComponent().getSymbolBook(section);
        Map keywords = source.getLookup();
        return dataRequester.getMainAdapter().buildRequestFromMap(keywords, config.getHeight());
    }

    /**
     * Always passes hasAlert as true, so an empty result keeps whatever text the empty view
     * already holds.
     */
    public void showItems(List items, boolean isAdditional) {
        updateList(items, isAdditional, true );
    }

    /**
     * The list is copied before the hop to the UI thread, so later changes by the caller don't
     * reach the posted value. When there is no activity, or the fragment is not resumed when the
     * runnable runs, the update is dropped, not queued.
     */
    public void updateList(List o, final boolean isAdditional, final boolean hasAlert) {
        final List copy = new ArrayList(o);

        Activity context = this.getActivity();
        final boolean hasItems = !copy.isEmpty();

        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        if (hasItems) {
                            emptyView.setVisibility(View.GONE);
                            progressView.setVisibility(View.GONE);
                            retryButton.setVisibility(View.GONE);

                            // setValue on the main thread dispatches to the active observer at
                            // once, so onItemsLoaded runs before the next line.
                            viewModel.getLiveData().setValue(copy);
                            // A replacement list drops the footer; since onItemsLoaded has already
                            // run, this removal wins over any footer it just added.
                            if (!isAdditional) {
                                adapter.removeFooterView(loadMoreView);
                                loadMoreView = null;
                            }

                        } else {
                            // An empty list is still published, so the adapter is cleared rather
                            // than left showing stale rows.
                            final List copy = new ArrayList();
                            viewModel.getLiveData().setValue(copy);
                            progressView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            // Only callers that pass hasAlert false get the missing-translation
                            // text; showItems never does.
                            if (!hasAlert) {
                                ((TextView) emptyView).setText(StringRes.new_share_free_translation_missing);
                            }


                            if (buttonVisible) {
                                retryButton.setVisibility(View.VISIBLE);
                            }
                        }
                        return;

                    }
                }
            });
        }
    }

    public String getFragmentKey() {
        return this.fragmentKey;
    }

    /**
     * Builds the symbols to query, in order of preference: labelOf(39) when it is not "N/A"
     * (ignoring case), then the basic quote's symbol, then labelOf(147) when it is not "N/A", then
     * the symbol name. Four prefixes in labelOf(39) map to a fixed pair; for example a label
     * containing "FXXAG" gives {"FXXAGUSD", "FXXAGUSDOZ"}. Every other path returns a single
     * element.
     */
    public String[] buildSymbols(Quote2 qwd) {
        ItemLookup metalLookup = qwd.getSource();
        String mainSymbol = null;
        String altSymbol = null;
        if (metalLookup != null) {

            if (metalLookup.labelOf((short) 39).equalsIgnoreCase("N/A") == false) {
                if (metalLookup.labelOf((short) 39).contains("FXXAU")) {
                    mainSymbol = "FXXAUUSD";
                    altSymbol = "FXXAUUSDOZ";
                } else if (metalLookup.labelOf((short) 39).contains("FXXAG")) {
                    mainSymbol = "FXXAGUSD";
                    altSymbol = "FXXAGUSDOZ";
                } else if (metalLookup.labelOf((short) 39).contains("FXXPT")) {
                    mainSymbol = "FXXPTUSD";
                    altSymbol = "FXXPTUSDOZ";
                } else if (metalLookup.labelOf((short) 39).contains("FXXPD")) {
                    mainSymbol = "FXXPDUSD";
                    altSymbol = "FXXPDUSDOZ";
                } else {
                    mainSymbol = metalLookup.labelOf((short) 39);
                }
            }


        }
        if (qwd.getBasicQuote() != null) {
            if (mainSymbol == null) {
                mainSymbol = qwd.getBasicQuote().getSymbol();
            }
        }
        if (metalLookup != null) {
            if (mainSymbol == null) {
                if (metalLookup.labelOf((short) 147).equalsIgnoreCase("N/A") == false) {

                    mainSymbol = metalLookup.labelOf((short) 147);

                }
            }
        }
        if (mainSymbol == null) {
            mainSymbol = qwd.getSymbolName();
        }
        if (altSymbol != null) {
            return new String[]{mainSymbol, altSymbol};
        }
        return new String[]{mainSymbol};
    }


    public List getItemList() {
        return items;
    }

    /**
     * Flattens the filters of every config in items, keeping only those whose split key has a
     * second element the entitlement checker accepts. Every element of items must be a
     * NewsSourceGroup.
     */
    public List collectVisibleItems() {
        List out = new ArrayList();
        EntitlementChecker ac = this.getComponent().getMarketData();
         for (Iterator iterator = items.iterator(); iterator.hasNext();) {
             NewsSourceGroup qc = (NewsSourceGroup) iterator.next();
             List<FilterSettings> qcs = qc.getOverlays();
             for (FilterSettings qcs2 : qcs) {
                 // Each filter name must contain a '|'; the piece after the first pipe is the
                 // entitlement key, so "a|b|c" checks "b".
                 final String[] split = qcs2.getName().split("\\|");
                 if (ac.allowAll(split[1])) {
                     out.add(qcs2);
                 }
             }
         }

        return out;
    }

    /**
     * Observer of the live list, so it runs on every change. It returns early until the adapter
     * exists, and its first real delivery cancels the 500 ms refresh task started in onCreateView.
     */
    public final void onItemsLoaded(final TimerTask updaterTask, View view, List items) {
        if (adapter == null) {
            return;
        }

        adapter.setItemsSilently(items);
        updaterTask.cancel();
        adapter.notifyDataSetChanged();
        // An existing footer is reset to its loading state for the next page.
        if (loadMoreView != null) {
            loadMoreView.showLoading();

        }
        if (!items.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }


        // The footer stays only while there are items and loadedCount is below the chart capacity.
        // With capacity 50, a loadedCount of 50 removes it, while 30 adds it if it is absent.
        int max = this.getComponent().getAppConfig().getContext().getChart().getCapacity();
        if (items.isEmpty() || loadedCount >= max) {
            adapter.removeFooterView(loadMoreView);
            loadMoreView = null;
        } else if (loadMoreView == null) {
            loadMoreView = createLoadMoreView(view.getContext());
            adapter.addFooterView(loadMoreView);
        }


    }


    /**
     * Loads the sources filtered by the given symbols. It then starts the main load for the
     * chart's priority count on top of the current live list, and stores the returned count for
     * the footer check in onItemsLoaded.
     */
    public final void loadWithSymbols(String[] symbol) {


        dataRequester.getLiveAdapter().loadSources(items, viewModel, symbol, "", null);
        int itemsToLoad = this.getComponent().getAppConfig().getContext().getChart().getPriority();
        loadedCount = dataRequester.getMainAdapter().beginLoad(itemsToLoad, (List) viewModel.getLiveData().getValue(), categoryKey, dataRequester.getDeltaAdapter());

    }


    public final void loadDefault() {

        // When the filter helper has no sub items, the checked source ids are matched against the
        // entitled filters from collectVisibleItems and loaded by category; otherwise the main
        // load starts as in loadWithSymbols.
        if (filterHelper.getAllSubItems().isEmpty()) {
            String inputSources = dataRequester.getMainAdapter().getMinimizedCheckedSources(this.getComponent(), this.getContext(), this.getFragmentKey());
            List visibleItems = collectVisibleItems();
            List oppdateRequests = dataRequester.getLiveAdapter().matchCheckedItems(inputSources, visibleItems);
            dataRequester.getLiveAdapter().loadSources(this.items, viewModel, null, categoryKey, oppdateRequests);
        } else {
            int itemsToLoad = this.getComponent().getAppConfig().getContext().getChart().getPriority();
            loadedCount = dataRequester.getMainAdapter().beginLoad(itemsToLoad, (List) viewModel.getLiveData().getValue(), categoryKey, dataRequester.getDeltaAdapter());

        }

    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Before the view exists only the flag is stored; afterwards the retry button follows it at
     * once.
     */
    public void setButtonVisible(boolean buttonVisible) {
        this.buttonVisible = buttonVisible;
        if (this.retryButton != null) {
            retryButton.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Read only in onCreateView, where it sets whether the adapter shows images, so it must be set
     * before the view is created.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Whether the list shows its own title; a host that titles the page turns it off. */
    public boolean showTitle = true;
    /** Whether the list sits inside another screen's page rather than filling a screen. */
    public boolean embedded;

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    @Override
    public String getFragmentTag() {
        return getFragmentKey();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentCallback, otherwise attaching throws
        // ClassCastException.
        if (!(this.getActivity() instanceof FragmentCallback)) {
            throw new ClassCastException(this.getActivity() + " must implement " + FragmentCallback.class.getName());
        } else {
            listener = (FragmentCallback) this.getActivity();
            // All three helpers wrap the same items list, and both load paths go through
            // dataRequester, so loads must come after attach.
            dataRequester = new ListDataCallback(items, getComponent().getAlertManager());
            dataLoader = new CelltickSourceLoader(getComponent(), getContext(), items);
            filterHelper = new QuoteListHelper(items);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final String uniqueIdentifier = AbstractBaseApplication.deviceId;
        View view = inflater.inflate(ResourceIds4.celltick_news_list, parent, false);
        this.emptyView = view.findViewById(ViewIds.emptyView);
        ViewStyles.applyTextStyle((TextView) emptyView);
        HoloButton retryButton = (HoloButton) view.findViewById(ViewIds.ib_retry);
        this.retryButton = retryButton;
        // When symbolInfo is set, its basic quote must be present; with no symbol the placeholder
        // gets an empty string.
        if (buttonVisible) {
            Quote2 f = symbolInfo;
            String text = "";
            if (f != null) {
                text = f.getBasicQuote().getName();
            }

            ((TextView) this.emptyView).setText(this.getString(StringRes.alert_news, text));
        }


        progressView = view.findViewById(ViewIds.progressView);

        RecyclerView celltickList = (RecyclerView) view.findViewById(ViewIds.celltickList);
        // Scoped to the fragment rather than its view, so the live list survives view recreation
        // until onDestroy clears the reference.
        viewModel = new ViewModelProvider(this).get(StatusViewModel.class);
        String proxyUrl = ImageLoader.buildProxyUrl(getApp());

        adapter = new NewsCeltickAdapter(view.getContext(), proxyUrl, this.getFragmentKey(), getApp().createDataProvider(), getApp().getCurrentSession());
        adapter.setShowImage(loadMoreEnabled);
        TradeReport requestCache = this.getComponent().getSymbolBook(this.getFragmentKey());
        // The symbols are copied into a new map before they reach the adapter, so the adapter
        // holds its own map.
        if (!requestCache.getSymbols().isEmpty()) {
            Map keywordMap = new HashMap(requestCache.getSymbols());
            adapter.setKeywordMap(keywordMap);
        }
        Timer timer = new Timer();
        refreshTimer = timer;

        TimerTask myTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the notify is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(() -> refreshAdapter());

            }

            private void refreshAdapter() {
                getAdapter(AbstractCeltickFragment.this).notifyDataSetChanged();
            }

        };
        // Fires at once, then every 500 ms, until onItemsLoaded cancels it or the view is destroyed.
        timer.scheduleAtFixedRate(myTimerTask, 0, 500);


        final AbstractCeltickFragment self = this;
        // Observing with the view lifecycle owner stops delivery when the view is destroyed, so
        // onItemsLoaded never touches views from an old layout.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), (Observer<List>) (List items) -> self.onItemsLoaded(myTimerTask, view, items));

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());

        celltickList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(celltickList.getContext(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(new ColorDrawable(getApp().getChartStyle().getSeparatorColor()));
        celltickList.addItemDecoration(dividerItemDecoration);
        if (adapter != null) {
            celltickList.setAdapter(adapter);
            adapter.setListener(new AdRecyclerAdapter.ItemEventListener() {
                // A header click reloads by symbols when symbolInfo is set and by the default path
                // otherwise, then marks the footer as end of list.
                @Override
                public void onHeaderClick(View view) {
                    if (getSymbolInfo(AbstractCeltickFragment.this) == null) {
                        AbstractCeltickFragment.this.loadDefault();
                    } else {
                        AbstractCeltickFragment self = AbstractCeltickFragment.this;
                        String[] symbols = self.buildSymbols(getSymbolInfo(self));
                        AbstractCeltickFragment.this.loadWithSymbols(symbols);
                    }
                    if (getLoadMoreView(AbstractCeltickFragment.this) != null) {
                        getLoadMoreView(AbstractCeltickFragment.this).showEndOfList();
                    }

                }

                @Override
                public void onAdClick(View view, int position) {
                }

                @Override
                public void onItemClick(View view, int position) {
                    // The video flag comes from the filter matched by items, fragment key and the
                    // item's provider.
                    CeltickListItemData object = (CeltickListItemData) adapter.getItem(position);
                    boolean isVideoEnabled = NewsAttachmentHelper.isItemFlagged(object,filterHelper.findByKeyType(getItems(AbstractCeltickFragment.this),getFragmentKey(),object.getProvider()));

                    AbstractCeltickFragment.openItem(AbstractCeltickFragment.this.getActivity(), object, AbstractCeltickFragment.this.getFragmentKey(),isVideoEnabled);
                }
            });
        }


        // Only a listener set before onCreateView is attached to the retry button.
        if (clickListener != null) {
            this.retryButton.setOnClickListener(clickListener);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ListDataCallback reads viewModel, so its callbacks must stop before this point.
        viewModel = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        emptyView = null;
        progressView = null;
        loadMoreView = null;
        // Cancelling the timer stops the 500 ms refresh even when no list arrived to cancel its
        // task.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (adapter != null) {
            adapter.destroyAds();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the minute-by-minute relabelling while paused; onResume does not post it again.
        handler.removeCallbacks(refreshTask);

        if (adapter != null) {
            adapter.pauseAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeAds();
        }
    }

    public static LoadMoreItemView createLoadMoreView(Context c) {
        return new LoadMoreItemView(c);
    }

    /**
     * Binds loader results to the live list. onPrimaryUpdate and onItemsChanged go through
     * showItems and the UI thread; onItemClicked uses postValue, which may be called from any
     * thread.
     */
    public class ListDataCallback extends NewsListBinder {
        public ListDataCallback(List items, RequestRouter mainAdapter) {
            super(items, mainAdapter);
        }

        @Override
        public void onPrimaryUpdate(List items, boolean append) {
            // With no current value, the new list is shown as it is.
            List old = (List) AbstractCeltickFragment.this.viewModel.getLiveData().getValue();
            if (old == null) {
                AbstractCeltickFragment.this.showItems(items, append);
                return;
            }
            int oldLength = old.size();
            int newLength = items.size();
            // The merge is capped at the longer of the two input lists: with old 20, new 5 and a
            // merged list of 23, the first 20 are kept.
            int updateCapacity = Math.max(newLength, oldLength);
            List result = mergeLists(items, old);
            if (result.size() >= updateCapacity) {
                result = result.subList(0, updateCapacity);
            }


            AbstractCeltickFragment.this.showItems(result, append);
        }


        @Override
        public void onItemsChanged(List items, boolean append) {
            AbstractCeltickFragment.this.showItems(items, append);
        }


        @Override
        public void onItemClicked(CeltickListItemData item) {


            MutableLiveData result = AbstractCeltickFragment.this.viewModel.getLiveData();
            List old = (List) result.getValue();
            List copy;
            if (old == null) {
                copy = new ArrayList();
            } else {
                copy = new ArrayList(old);
            }


            // An unknown item is appended; a known one is replaced in place, or removed when its
            // timestamp is 0. The list is then sorted newest first.
            int pos = AbstractNewsListLoader.indexOfSameItem(item, copy);
            if (pos == -1) copy.add(item);
            if (pos != -1) {
                copy.remove(pos);
                if (item.getTimestamp() != 0) {
                    copy.add(pos, item);
                }
            }

            AbstractNewsListLoader.sortNewestFirst(copy);
            result.postValue(copy);


        }
    }


    /**
     * Static pass-throughs read or write the fields directly; after onDestroyView the view getters
     * return null.
     */
    public static NewsCeltickAdapter getAdapter(AbstractCeltickFragment fragment) {
        return fragment.adapter;
    }

    public static LoadMoreItemView getLoadMoreView(AbstractCeltickFragment fragment) {
        return fragment.loadMoreView;
    }

    public static View getEmptyView(AbstractCeltickFragment fragment) {
        return fragment.emptyView;
    }

    public static List getItems(AbstractCeltickFragment fragment) {
        return fragment.items;
    }

    public static View getProgressView(AbstractCeltickFragment fragment) {
        return fragment.progressView;
    }

    public static Quote2 getSymbolInfo(AbstractCeltickFragment fragment) {
        return fragment.symbolInfo;
    }

    public static HoloButton getRetryButton(AbstractCeltickFragment fragment) {
        return fragment.retryButton;
    }

    public static boolean isButtonVisible(AbstractCeltickFragment fragment) {
        return fragment.buttonVisible;
    }

    public static void setLoadMoreView(AbstractCeltickFragment fragment, LoadMoreItemView loadMoreView) {
        fragment.loadMoreView = loadMoreView;
    }

    public static void callLoadWithSymbols(AbstractCeltickFragment fragment, String[] symbols) {
        fragment.loadWithSymbols(symbols);
    }

    public static void callLoadDefault(AbstractCeltickFragment fragment) {
        fragment.loadDefault();
    }
}
