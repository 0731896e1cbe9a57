/*
 * Shows a news list in a RecyclerView for the dirty source groups of the chart configuration, and
 * shows an empty-text view when a load returns nothing. initialize must run first, because it
 * finds the list and empty views and builds the adapter that refresh and the loaders use. refresh
 * creates one CeltickRequestHandler per dirty group and keeps it in loaders. For each group it
 * either fetches the source catalogue first or builds a monitor request straight from the group's
 * stored lookup map or checked-source string. Each handler pushes its results into the shared
 * adapter on the UI thread, and bindViews cancels every handler and hides both views.
 */
package com.veldefen.ui.newsceltick;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.news.framework.app2.requests.MonitorRequest;
import com.veldefen.news.framework.model.send.query.AdvancedSearchQuery;
import com.veldefen.ui.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ActivityController;
import unnamed.AdRecyclerAdapter;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.NewsSourceGroup;
import unnamed.DrawableUtils;
import unnamed.ImageLoader;
import unnamed.NewsAttachmentHelper;
import unnamed.NewsCeltickAdapter;
import unnamed.RequestOptions;
import unnamed.RequestRouter;
import unnamed.TradeReport;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class CeltickTwoRowsView extends ActivityController {
    public NewsCeltickAdapter adapter;
    public View emptyView;
    /**
     * Holds all groups read by the last refresh, dirty or not, and every request handler is built
     * with this list.
     */
    public List items;
    /**
     * Holds the group that refresh processed last. Item clicks use it to flag and title the opened
     * item, so with several dirty groups every click is attributed to the last one.
     */
    public NewsSourceGroup currentSource;
    /** The loaders that refresh started, which bindViews cancels. */
    public List loaders = new ArrayList();
    public CeltickTwoRowsView (Activity activity, BaseTradingSession app) {
        super(activity, app);
    }

    @Override
    public void bindViews() {
        // Both views are hidden and every loader is cancelled and dropped from loaders. A source
        // callback still in flight then fails the contains check in refresh and sends nothing.
        sharedView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        for (Object handler : loaders) {
            ((CeltickRequestHandler) handler).cancelRequest();
        }
        loaders.clear();
    }

    @Override
    public void initialize() {
        sharedView = activity.findViewById(ViewIds.celtickList);
        // If the layout has no list view, nothing else is set up, and adapter and emptyView stay
        // null for later calls.
        if (sharedView != null) {
            sharedView.setVisibility(View.VISIBLE);
            final BaseApplication app = (BaseApplication) activity.getApplication();
            final Drawable seriesIcon = DrawableUtils.createSeriesIcon(app.getChartStyle());
            sharedView.setBackgroundDrawable(seriesIcon);
            String proxyBaseUrl = ImageLoader.buildProxyUrl(app);
            adapter = new NewsCeltickAdapter(activity, true, proxyBaseUrl, null);
            // These four calls turn off subtitle, time, compact image and description for every
            // row.
            adapter.withShowSubtitle(false);
            adapter.withShowTime(false);
            adapter.withCompactImage(false);
            adapter.setShowDescription(false);
            final LinearLayoutManager newsLayoutManager = new LinearLayoutManager(activity);
            ((RecyclerView) sharedView).setLayoutManager(newsLayoutManager);
            // The divider follows the layout manager's orientation, which is vertical by default,
            // and is drawn in the chart style's primary color.
            DividerItemDecoration divider = new DividerItemDecoration(sharedView.getContext(), newsLayoutManager.getOrientation());
            final Drawable dividerline = new ColorDrawable((app.getChartStyle().getPrimaryColor()));
            divider.setDrawable(dividerline);
            ((RecyclerView) sharedView).addItemDecoration(divider);
            ((RecyclerView) sharedView).setAdapter(adapter);
            emptyView = activity.findViewById(ViewIds.emptyText);
            ViewStyles.applyDefaultStyle((TextView) emptyView);
            adapter.setListener(new AdRecyclerAdapter.ItemEventListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // A negative position does not map to an adapter item, so the click is
                    // ignored.
                    if (position < 0) {
                        return;
                    }
                    CeltickListItemData data = (CeltickListItemData) adapter.getItem(position);
                    boolean viewed = NewsAttachmentHelper.isItemFlagged(data, currentSource);
                    AbstractCeltickFragment.openItem(activity, data, currentSource.getTitle(), viewed);
                }

                @Override
                public void onAdClick(View view, int position) {
                }

                @Override
                public void onHeaderClick(final View view) {
                }
            });
            AppNavigation.view = sharedView;
        }
    }

    @Override
    public void refresh() {
        sharedView.setVisibility(View.VISIBLE);
        // Groups are read again on every refresh, so changes to the chart configuration take
        // effect on the next call.
        items = AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getGroups();
        final List filterIdList = new ArrayList<NewsSourceGroup>();
        // Only groups marked dirty are kept, and this filtered list is also the source list given
        // to every CelltickSourceLoader below.
        for (Object item : items) {
            NewsSourceGroup chartConfig = (NewsSourceGroup)item;
            if (chartConfig.isDirty()) {
                filterIdList.add(chartConfig);
            }
        }
        for (Object item : filterIdList) {
            NewsSourceGroup config = (NewsSourceGroup)item;
            if (!config.isDirty()) {
                continue;
            }
            currentSource = config;
            // Each dirty group gets its own handler, and it is registered in loaders before any
            // request is sent so that bindViews can cancel it.
            final AbstractNewsListLoader loader = createRequestHandler();
            loaders.add(loader);
            final List sources = filterIdList;
            final CelltickSourceLoader sourceLoader = new CelltickSourceLoader(this.app, activity, sources);
            final TradeReport book = this.app.getSymbolBook(config.getTitle());
            book.getItems();
            final Map looKups = book.getLookup();
            // The group's saved selection decides the path. It is either a lookup map stored in
            // the book or a checked-source string from the loader, and when both are empty the
            // source catalogue is fetched first.
            final String minimizedChecked = loader.getMinimizedCheckedSources(this.app, activity, config.getTitle());
            if (looKups.isEmpty() && minimizedChecked.isEmpty()) {
                // The fetch is asynchronous: the callback fills the book and only then builds the
                // request, while the loop goes on to the next group at once.
                sourceLoader.requestAll(new CelltickSourceLoader.SourceCallback() {
                    @Override
                    public void onLoaded(List entries, int count) {
                        book.setEntries(entries);
                        List requestSources = sourceLoader.buildRequestSources(entries, sources);
                        book.setItems(requestSources);
                        // A busy loader, or one that bindViews cancelled, gets no new request. The
                        // fetched entries and sources stay stored in the book for the next refresh.
                        if (!loader.isIdle() || !loaders.contains(loader)) {
                            return;
                        }
                        final List series = config.getSeries();
                        final Map lookups = new HashMap();
                        final Iterator iter = series.iterator();
                        RequestOptions options = null;
                        // Each series entry yields edit sources for its options in the current
                        // language. Entries with no sources are left out, so lookups holds only
                        // labels that have sources, and a null entry throws and aborts the
                        // callback.
                        while (iter.hasNext()) {
                            options = (RequestOptions)iter.next();
                            if (options == null) {
                                throw new RuntimeException("No monitorNews!");
                            }
                            
                            String language = AppNavigation.languageCode;
                            final List lookUpSources = loader.buildEditSources(options, requestSources, language);
                            if (lookUpSources.isEmpty()) {
                                continue;
                            }
                            lookups.put(options.getLabel(), lookUpSources);
                            // The same map instance is stored on every pass, so the book holds all
                            // labels added so far.
                            book.setLookup(lookups);
                        }
                        MonitorRequest request = loader.buildRequest(lookups, minimizedChecked, book, app, activity, config.getTitle(), 2);
                        if (request != null) {
                            loader.requestIfIdle(request);
                        }
                    }

                    @Override
                    public void onFailed(List entries, int count, String message) {
                        // Failure only logs: nothing is stored in the book and no request is sent.
                        Log.i("celtik_two_rows", "_____________________________ sources unavailable");
                    }
                }, sources);
                continue;
            }
            else if (book.getItems() == null || book.getItems().isEmpty()) {
                // A config that has lookup state but no book items is skipped, and the remaining
                // configs are still processed.
                continue;
            }
            MonitorRequest request = new MonitorRequest();
            // A stored lookup map takes precedence over the checked-source string when the request
            // is built.
            if (!looKups.isEmpty()) {
                request = loader.buildRequestFromMap(looKups, 2);
            }
            else {
                request = loader.buildRequestFromJson(2, minimizedChecked, book);
            }
            if (request != null) {
                loader.requestIfIdle(request);
            }
            else {
                // When no request can be built, an empty result is delivered so the empty-text
                // view replaces the list.
                loader.onItemsLoaded(new ArrayList(), false);
            }
        }
    }
    public final CeltickRequestHandler createRequestHandler() {
        // If this is called before any refresh, items is still null and the handler gets null.
        return new CeltickRequestHandler(items, app.getAlertManager());
    }

    public class CeltickRequestHandler extends AbstractNewsListLoader {
        public CeltickRequestHandler(final List items, final RequestRouter alertManager) {
            super(items, alertManager);
        }

        @Override
        public AdvancedSearchQuery.ResultsOrderBy getResultsOrderBy() {
            // Results are ordered newest first.
            return AdvancedSearchQuery.ResultsOrderBy.MOST_RECENT;
        }

        public final void updateList(final List itemList) {
            CeltickTwoRowsView.this.adapter.setItemsSilently(itemList);
            CeltickTwoRowsView.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemsLoaded(final List itemList, final boolean fullSync) {
            // Results are dropped when there is no current activity. Otherwise the view change
            // runs through runOnUiThread, because views may only be touched on the main thread.
            final Activity activity = AppNavigation.getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (itemList.isEmpty()) {
                            // Only this branch hides the list, and a later non-empty result does
                            // not show it again; refresh does that.
                            sharedView.setVisibility(View.GONE);
                            CeltickTwoRowsView.this.emptyView.setVisibility(View.VISIBLE);
                        }
                        else {
                            CeltickTwoRowsView.this.emptyView.setVisibility(View.GONE);
                            CeltickTwoRowsView.this.adapter.setItemsSilently(itemList);
                            CeltickTwoRowsView.this.adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void onItemAdded(CeltickListItemData addIDM) {
            // insert the new item at the top and drop the oldest one
            final List itemList = CeltickTwoRowsView.this.adapter.copyItems();
            // The item count stays the same: for [a, b, c] a new item n gives [n, a, b]. On an
            // empty list the new item is added and then removed at once, so nothing shows.
            itemList.add(0, addIDM);
            itemList.remove(itemList.size() - 1);
            // The copy is changed away from the adapter and swapped in on the main thread through
            // updateList.
            new Handler(Looper.getMainLooper()).post(() -> CeltickRequestHandler.this.updateList(itemList));
        }
    }
}
