/*
 * Shows a horizontally paged ribbon of news items built from the config in ribbonData whose symbol
 * code is "ribbon". onCreateView finds the progress and empty views; setupRecycler then builds the
 * adapter, snapper, auto-scroll and arrow buttons, and setupRibbon prepares the request. If the
 * session's symbol book for the ribbon title has no lookup yet, the source tree is fetched and
 * cached first. Either way, applyCachedItems turns the lookup or the checked source ids into a
 * request for RibbonListCallback, which updates ribbonItems and posts adapter refreshes through
 * handler.
 */
package com.veldefen.ui.newsceltick;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.veldefen.news.framework.app2.requests.MonitorRequest;
import com.veldefen.news.framework.app2.requests.SearchRequestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppNavigation;
import unnamed.AppFragment;
import unnamed.NewsSourceGroup;
import unnamed.DrawableUtils;
import unnamed.NewsRibbonAdapter;
import unnamed.RecyclerViewPagerSnapper;
import unnamed.RequestOptions;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.RequestRouter;
import unnamed.TradeReport;
import unnamed.ViewIds;

public class CeltickRibbonFragment extends AppFragment {

    public RecyclerView recyclerView;
    public RecyclerViewPagerSnapper snapHelper;
    public View emptyView;
    public View loadingView;
    public NewsRibbonAdapter adapter;
    public AbstractNewsListLoader ribbonCallback;
    public Handler handler = new Handler();
    /**
     * Items the adapter shows; onItemsLoaded replaces the reference, while onItemAdded edits the
     * list in place.
     */
    public List ribbonItems = new ArrayList();
    public final Handler autoScrollHandler = new Handler();

    public List ribbonData;
    public final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {


            // Scrolls to one past the last visible item, then reposts itself after the config's
            // period in seconds (5 gives 5000 ms), until onDestroyView removes it.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int currentPosition = layoutManager.findLastVisibleItemPosition();

            recyclerView.smoothScrollToPosition(currentPosition + 1);

            autoScrollHandler.postDelayed(this, findRibbonConfig().getPeriod() * 1000);
        }
    };

    /**
     * The ribbon config sits alone in ribbonSources, so the callback, the loader and the
     * distribution below all work on that one group.
     */
    private void setupRibbon() {
        final NewsSourceGroup config = findRibbonConfig();
        List<NewsSourceGroup> ribbonSources = new ArrayList<>();
        ribbonSources.add(config);
        ribbonCallback = new RibbonListCallback(ribbonSources, getComponent().getAlertManager());


        final CelltickSourceLoader dataLoader = new CelltickSourceLoader(this.getComponent(), this.getContext(), ribbonSources);
        Map lookup = getApp().getCurrentSession().getSymbolBook(getRibbonSymbol()).getLookup();
        // An empty lookup means this session has not cached the ribbon's sources, so the full tree
        // is fetched before any request is built.
        if (lookup.isEmpty()) {
            dataLoader.requestAll(new CelltickSourceLoader.SourceCallback() {
                @Override
                public void onLoaded(List sources, int mainTreeIndex) {
                    // Unavailable sources are dropped before caching, so the symbol book keeps
                    // only entitled entries.
                    SourceTreeFragment.removeUnavailable(sources, CeltickRibbonFragment.this.getComponent().getMarketData());
                    TradeReport requestCache = getComponent().getSymbolBook(getRibbonKey(CeltickRibbonFragment.this));
                    requestCache.setEntries(sources);

                    List items = dataLoader.buildRequestSources(sources, ribbonSources);

                    requestCache.setItems(items);

                    List<RequestOptions> oppdateRequests = config.getSeries();
                    for (RequestOptions oppdateRequest : oppdateRequests) {
                        // Runs once per series; the flag is true when that series sets any of
                        // fields D, A or B.
                        CelltickSourceLoader.distributeSources(items, requestCache, oppdateRequest.getFieldsD() != null || oppdateRequest.getFieldsA() != null || oppdateRequest.getFieldsB() != null, ribbonSources);
                    }


                    Map lookup = requestCache.getLookup();
                    // Uses the lookup that the distribution above just filled in the symbol book.
                    CeltickRibbonFragment.applyCache(CeltickRibbonFragment.this, CeltickRibbonFragment.getRibbonCallback(CeltickRibbonFragment.this), lookup);
                }

                @Override
                public void onFailed(List sources, int mainTreeIndex, String errCode) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }, ribbonSources);

        } else {
            applyCache(this, ribbonCallback, lookup);
        }


    }

    public final void setupRecycler(ViewGroup parent) {

        recyclerView = (RecyclerView) parent.findViewById(ViewIds.table);
        adapter = new NewsRibbonAdapter(getComponent(), this.getActivity(), ribbonItems, findRibbonConfig(), recyclerView.getHeight());
        recyclerView.setAdapter(adapter);
        snapHelper = new RecyclerViewPagerSnapper();
        snapHelper.attachHelpers(recyclerView, null);
        // Removing before posting keeps a single auto-scroll loop even if setupRecycler runs
        // again.
        autoScrollHandler.removeCallbacks(autoScrollTask);

        autoScrollHandler.post(autoScrollTask);


        MaterialButton button = (MaterialButton) parent.findViewById(ViewIds.minusButton);
        button.setIcon(DrawableUtils.createTintedDrawable(ResourceIds2.arrow_previous, AppNavigation.getAppState().getColorScheme().getIconColor()));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentPosition = layoutManager.findLastVisibleItemPosition();

                // Steps back only while the target index is above 0, so with last visible position
                // 1 the button does nothing.
                if (currentPosition - 1 > 0) {
                    recyclerView.smoothScrollToPosition(currentPosition - 1);
                }
            }
        });


        MaterialButton button1 = (MaterialButton) parent.findViewById(ViewIds.plusButton);
        button1.setIcon(DrawableUtils.createTintedDrawable(ResourceIds2.arrow_next, AppNavigation.getAppState().getColorScheme().getIconColor()));

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentPosition = layoutManager.findLastVisibleItemPosition();

                recyclerView.smoothScrollToPosition(currentPosition + 1);
            }
        });


    }

    /**
     * Scans linearly and returns the first config whose symbol code is "ribbon", or null.
     * autoScrollTask, setupRibbon and applyCachedItems dereference the result, so ribbonData must
     * contain one.
     */
    public final NewsSourceGroup findRibbonConfig() {
        NewsSourceGroup conf = null;
        for (Iterator iterator = ribbonData.iterator(); iterator.hasNext(); ) {
            NewsSourceGroup config = (NewsSourceGroup) iterator.next();
            if ("ribbon".equals(config.getSymbolCode())) {
                conf = config;
                break;
            }
        }
        return conf;
    }

    /**
     * The ribbon's title also serves as the key of its symbol book.
     */
    public final String getRibbonSymbol() {

        NewsSourceGroup config = findRibbonConfig();
        return config.getTitle();

    }

    public CeltickRibbonFragment(List configs) {
        this.ribbonData = configs;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(ResourceIds4.ribbon_news_view, container, false);
        this.loadingView = rootView.findViewById(ViewIds.progressView);
        this.emptyView = rootView.findViewById(ViewIds.emptyView);
        setupRecycler(rootView);
        // setupRecycler runs first because the callbacks set up by setupRibbon use adapter,
        // snapHelper and the views.
        setupRibbon();
        return rootView;
    }

    /**
     * Returns the item with the largest timestamp and keeps the earliest one on ties; the list
     * must not be empty, because get(0) is read first.
     */
    public final CeltickListItemData findLatestItem(List resultBuilder) {
        CeltickListItemData latestItem = (CeltickListItemData) resultBuilder.get(0);
        for (int i = 1; i < resultBuilder.size(); i++) {
            if (((CeltickListItemData) resultBuilder.get(i)).getTimestamp() > latestItem.getTimestamp()) {
                latestItem = (CeltickListItemData) resultBuilder.get(i);
            }
        }
        return latestItem;
    }

    public final void applyCachedItems(AbstractNewsListLoader listCallback, Map lookup) {
        final NewsSourceGroup config = findRibbonConfig();

        TradeReport source = getComponent().getSymbolBook(config.getTitle());
        SearchRequestBase searchRequest = listCallback.getCurrentRequest();
        MonitorRequest entityRequest = new MonitorRequest();
        // A non-empty lookup wins; otherwise the checked source ids are used, and when none are
        // checked the blank MonitorRequest stays.
        if (!lookup.isEmpty()) {

            entityRequest = listCallback.buildRequestFromMap(lookup, config.getHeight());
        } else {
            String ids = listCallback.getMinimizedCheckedSources(getComponent(), this.getContext(), config.getTitle());
            if (!ids.isEmpty()) {
                entityRequest = listCallback.buildRequestFromJson(config.getHeight(), ids, source);

            }
        }

        // A request with attachments copies its page size into the callback's current request,
        // shows the loading view and goes to onRequestChanged; anything else shows the empty view.
        if ((entityRequest != null && !entityRequest.getAttachments().isEmpty())) {
            searchRequest.setPageSize(entityRequest.getPageSize());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    emptyView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            });

            listCallback.onRequestChanged(entityRequest, null);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the ribbon's in-flight request whenever the fragment pauses.
        ribbonCallback.cancelRequest();
    }

    @Override
    public void onDestroyView() {
        autoScrollHandler.removeCallbacks(autoScrollTask);
        super.onDestroyView();
    }

    public class RibbonListCallback extends AbstractNewsListLoader {

        public RibbonListCallback(List items, RequestRouter adapter) {
            super(items, adapter);
        }

        @Override
        public void onItemAdded(CeltickListItemData item) {

            // Each new item replaces the current newest one, so the ribbon keeps its size; the
            // ribbon must already hold an item, or findLatestItem fails.
            CeltickListItemData latestItem = findLatestItem(ribbonItems);
            ribbonItems.remove(latestItem);

            ribbonItems.add(item);
            if (findRibbonConfig().isShowVolume()) {
                Collections.shuffle(ribbonItems);

            } else {


                // Sorting newest first and then reversing leaves the ribbon ordered oldest first.
                ribbonItems.sort(new NewestFirstComparator());
                Collections.reverse(ribbonItems);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {

                    adapter.notifyDataSetChanged();


                }
            });


        }

        @Override
        public void onItemsLoaded(final List o, boolean appendMode) {
            if (o == null) {
                return;
            } else {
                if (findRibbonConfig().isShowVolume()) {
                    // The incoming list is shuffled or reversed in place and then becomes
                    // ribbonItems, so the caller's list and the ribbon are the same object.
                    Collections.shuffle(o);
                } else {

                    Collections.reverse(o);
                }

                ribbonItems = o;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(o);
                        // Flinging is limited to as many pages as there are items.
                        snapHelper.setMaxFlingPages(o.size());
                        adapter.notifyDataSetChanged();
                        loadingView.setVisibility(View.GONE);
                    }
                });

            }
        }
    }

    /**
     * Static pass-throughs to members; getRibbonConfig returns null whenever findRibbonConfig
     * does.
     */
    public static void applyCache(CeltickRibbonFragment fragment, AbstractNewsListLoader callback, Map lookup) {
        fragment.applyCachedItems(callback, lookup);
    }

    public static String getRibbonKey(CeltickRibbonFragment fragment) {
        return fragment.getRibbonSymbol();
    }

    public static CeltickListItemData latestItemOf(CeltickRibbonFragment fragment, List list) {
        return fragment.findLatestItem(list);
    }

    public static NewsRibbonAdapter getAdapter(CeltickRibbonFragment fragment) {
        return fragment.adapter;
    }

    public static View getEmptyView(CeltickRibbonFragment fragment) {
        return fragment.emptyView;
    }

    public static Handler getHandler(CeltickRibbonFragment fragment) {
        return fragment.handler;
    }

    public static View getLoadingView(CeltickRibbonFragment fragment) {
        return fragment.loadingView;
    }

    public static Handler getAutoScrollHandler(CeltickRibbonFragment fragment) {
        return fragment.autoScrollHandler;
    }

    public static AbstractNewsListLoader getRibbonCallback(CeltickRibbonFragment fragment) {
        return fragment.ribbonCallback;
    }

    public static List getRibbonItems(CeltickRibbonFragment fragment) {
        return fragment.ribbonItems;
    }

    public static void setRibbonItems(CeltickRibbonFragment fragment, List list) {
        fragment.ribbonItems = list;
    }

    public static NewsSourceGroup getRibbonConfig(CeltickRibbonFragment fragment) {
        return fragment.findRibbonConfig();
    }


}
