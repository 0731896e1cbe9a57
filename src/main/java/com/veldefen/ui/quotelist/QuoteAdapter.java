/*
 * Supplies the rows of a quote list to an Android ListView. It keeps an IndexedItemList of Quote2
 * entries keyed by instrument, and can insert placeholder ("detached") entries every few
 * instruments to carry ad views. getView inflates or reuses a row, caches its child views in a
 * RowHolder tag, and binds the name, label, timestamp, status bar, trend and alert icons, buy/sell
 * controls and a QuoteRow of detail cells; that QuoteRow sits either inside the row or in the
 * host's separate table layout. Most refresh methods touch only the visible children, mapping
 * child i to list index firstVisible + i. Quote requests, subscriptions and redraws run through
 * Runnables posted to the list view, and trend and access callbacks are re-posted to the UI
 * handler before any view is changed.
 */
package com.veldefen.ui.quotelist;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.common.trading.NDChartInstrumentType;
import com.veldefen.core.config.user.workspace.InstrumentInfoStatus;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.nfta.NftaAccessController;
import com.veldefen.ui.nfta.Trend;
import com.veldefen.ui.trading.OrderType;
import com.veldefen.ui.trading.views.BuySellAbstractView;
import com.veldefen.ui.trading.views.BuySellView;
import com.veldefen.ui.trading.views.BuySellView3;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.IndexedItemList;
import unnamed.TrendSubscriptionManager;
import unnamed.WorkspaceCollection;
import unnamed.ChartStyle;
import unnamed.Quote2;
import unnamed.DimenRes;
import unnamed.BaseTradingSession;
import unnamed.AppEnvironment2;
import unnamed.ChartSeriesState;
import unnamed.ResourceIds2;
import unnamed.ViewIds;
import unnamed.SideQuotes;
import unnamed.QuoteListener;
import unnamed.TradingOrderUtils;
import unnamed.AppNavigation;
import unnamed.TradingUtils;
import unnamed.AnimationSequence;
import unnamed.AnalysisDetail;
import unnamed.WidgetProvider;
import unnamed.ViewItem;
import unnamed.AdEventListener;
import unnamed.TradingAccountService;
import unnamed.ChartStateRegistry;
import unnamed.EntitlementChecker;
import unnamed.ResourceIds4;
import unnamed.PanelView;
import unnamed.DrawableUtils;
import unnamed.StringRes;
import unnamed.TradeboardFragment;
import unnamed.QuoteMonitorManager;
import unnamed.ViewStyles;
import unnamed.StringUtils3;
import unnamed.StringCompare;
import unnamed.ResourceIds6;
import unnamed.Transformer2;
import unnamed.WorkspaceDTO;

/**
 * Adapter for the primary quote list.
 */
public class QuoteAdapter extends BaseAdapter {

    /**
     * Quote data provider passed to the stream handler with each quote request; requestQuotes also
     * checks its enabled flag when the session settings are restricted.
     */
    public final WorkspaceDTO dataProvider;

    /**
     * Ad ViewItems built by createAdViews, two per placeholder entry; getView picks one by
     * position divided by getColumnCount, and destroyAds empties the list.
     */
    public List adViews;
    public boolean active;
    public Context context;
    public boolean tradingAllowed;
    public boolean tabletLayout;
    /**
     * Index into quoteList of the highlighted row, or -1 when none; it drives applyRowBackground
     * and is skipped by collectSymbols(false).
     */
    public int selectedPosition;
    public final LayoutInflater inflater;
    /**
     * Rows in display order with placeholder entries mixed in; loadWorkspace replaces it wholesale
     * while loadItems appends to it.
     */
    public IndexedItemList quoteList;
    /**
     * Measured height of one row from rowLayoutId plus the list divider; used as the minimum
     * height of detail cells and as the height of rows added to the table layout.
     */
    public int rowHeight;

    public WidgetProvider adFactory;
    public final QuoteListFragment host;
    public final Handler uiHandler;
    public Drawable strongBullishIcon;
    public Drawable bullishIcon;
    public Drawable strongBearishIcon;
    public Drawable bearishIcon;
    public Drawable neutralIcon;
    public final TrendSubscriptionManager trendTracker;
    /**
     * Stays null when the constructor found the detail columns hidden, because then no listener is
     * registered.
     */
    public TrendSubscriptionManager.TrendListener trendListener;
    public final boolean extendedLayout;
    public int rowLayoutId;
    public final boolean isRtl;
    public boolean tradeMode;

    /**
     * Android visibility constant (0 visible, 8 gone) for the timestamp views, set by
     * setDetailVisible.
     */
    public int extraVisibility;
    /**
     * Visibility constant set through setTrendIconsVisible; getTrendVisibility combines it with
     * extraVisibility before any icon is changed.
     */
    public int trendVisibility;
    public boolean pricesVisible;

    /**
     * The four Runnables are built once so that the same instance that was posted can later be
     * removed with removeCallbacks, as cancelRedraw and cancelRefresh do; a new lambda on each
     * call would not match the queued one.
     */
    public final Runnable refreshTask;
    public final Runnable refreshAction;
    public final Runnable subscribeTask;
    public final Runnable unsubscribeTask;

    /**
     * Per-symbol counts that countBuyOrders rebuilds from orders; shown in the first badge of each
     * buy/sell view.
     */
    public HashMap buyCounts;
    /**
     * Per-symbol counts that countSellPositions rebuilds from positions; shown in the second badge
     * of each buy/sell view.
     */
    public HashMap sellCounts;
    public final int fixedColumnWidth;
    public boolean altNameMode;
    public final int paddingPx;
    public final float textScale;
    /**
     * One listener shared by every price view that shows a status icon; it remembers the last
     * touch on the icon so that consumeStatusTap can act on it later.
     */
    public StatusTouchListener statusTouchListener;
    public final EntitlementChecker visibilityRules;
    public final String instrumentFormat;
    public final String[] columnNames;
    /**
     * Set once ensureEmptyView has attached the empty view, so later calls do not add a second
     * one.
     */
    public boolean emptyViewAdded;
    /**
     * When true, getView re-lays the table rows after binding any row that does not hold an inline
     * detail cell.
     */
    public boolean autoRefresh = true;

    /**
     * Key used by IndexedItemList for lookups: placeholders use their code string and real quotes
     * their instrument's full key, which is also the key indexOfItem searches with.
     */
    public static final Transformer2 keyExtractor = item -> symbolOf((Quote2) item);

    public static String symbolOf(Quote2 quote) {
        return quote.isDetached() ? quote.getCodeString() : quote.getBasicQuote().getFullKey();
    }

    /**
     * Order matters here. The host settings, session and inflater must be set before the icons,
     * listeners and row measurement that read them, and the host's list view must already exist
     * because the constructor styles it and measures a row against it.
     */
    public QuoteAdapter(Handler handler, WorkspaceDTO dataProvider, int layoutId, QuoteListFragment host, boolean extendedLayout) {
        this.buyCounts = new HashMap();
        this.isRtl = ViewStyles.isRtl();
        this.extraVisibility = 0;
        this.trendVisibility = 0;
        this.pricesVisible = true;
        this.instrumentFormat = host.getApp().getActiveConfig().getSettings().getDescription();
        this.columnNames = host.getApp().getActiveConfig().getSettings().getValues();
        this.host = host;
        this.uiHandler = handler;
        this.dataProvider = dataProvider;
        this.adViews = new ArrayList();
        this.active = true;
        this.context = host.getActivity();
        // shouldInsertSeparators depends on this flag, which comes from the ad-banner setting of
        // the session's filter set.
        this.tradingAllowed = this.getTradeSession().getFilterSet().isAdBannerEnabled();
        this.tabletLayout = AbstractBaseApplication.isTablet;
        this.selectedPosition = -1;
        this.inflater = LayoutInflater.from(this.context);
        this.rowLayoutId = layoutId;
        this.extendedLayout = extendedLayout;
        this.adFactory = host.getApp().createDataProvider();
        this.quoteList = new IndexedItemList(keyExtractor);
        // Each trend drawable is tinted once, with the theme's up, down or icon colour, and reused
        // for every row.
        this.bullishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.trendBullish), AppNavigation.getAppState().getCurrentUpColor());
        this.strongBullishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.trendStrongBullish), AppNavigation.getAppState().getCurrentUpColor());
        this.bearishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.trendBearish), AppNavigation.getAppState().getCurrentDownColor());
        this.strongBearishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.trendStrongBearish), AppNavigation.getAppState().getCurrentDownColor());
        this.neutralIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.trendNeutral), AppNavigation.getAppState().getIndicatorStyle().getIconColor());
        BaseTradingSession session = this.getTradeSession();
        this.visibilityRules = session.getMarketData();
        this.trendTracker = session.getChartController();
        // Trend and access listeners are registered only when the detail columns are visible at
        // construction, that is when sorting is off or trade mode is on.
        if (!this.isDetailHidden()) {
            // Tracker callbacks go through dispatchTrendUpdate, which posts them to the handler,
            // so row views change only on that handler's thread.
            this.trendTracker.addListener(this.trendListener = (symbol, trend, cached) -> {
                this.dispatchTrendUpdate(handler, symbol, trend, cached);
            });
            NftaAccessController.AccessListener accessListener = new NftaAccessController.AccessListener() {
                @Override
                public void onAccessChanged(String symbol, boolean enabled) {
                    // An access change is posted to the handler and then shows or hides the trend
                    // icons of all visible rows through setTrendIconsVisible.
                    handler.post(() -> this.updateTrendIcons(enabled));
                }

                @Override
                public void onSymbolsChanged(String symbol, List symbols) {}

                public final void updateTrendIcons(boolean visible) {
                    setTrendIconsVisible(visible);
                }
            };
            session.getNftaAccess().subscribeUser(accessListener, session.getSettings().getUserId());
        }

        this.refreshTask = () -> this.refreshRowsNow();

        // Requests quotes for the visible rows, always with the provider given to the constructor.
        this.refreshAction = () -> this.requestQuotes(dataProvider);

        this.subscribeTask = () -> this.subscribeVisible();

        this.unsubscribeTask = () -> this.unsubscribeVisible();

        Resources res = this.context.getResources();
        this.paddingPx = res.getDimensionPixelSize(DimenRes.rowPadding);
        this.fixedColumnWidth = res.getDimensionPixelSize(DimenRes.fixedColumnWidth);
        this.textScale = res.getDimension(DimenRes.cellTextSize);
        this.statusTouchListener = new StatusTouchListener();
        ViewStyles.applyListStyle(this.getListView());
        // Choice mode 1 is ListView's single-choice mode, which matches the single
        // selectedPosition the adapter tracks.
        this.getListView().setChoiceMode(1);
        // Must come after the inflater and rowLayoutId are set, since the measurement inflates a
        // row.
        this.measureRowHeight();
        this.sellCounts = new HashMap();
    }

    /**
     * Inflates a throwaway row, measures it with the spec from ViewStyles on both axes, and stores
     * its height plus the divider height; setTradeMode calls it again.
     */
    public final void measureRowHeight() {
        View probe = this.inflater.inflate(this.rowLayoutId, this.host.listView, false);
        int spec = ViewStyles.makeMeasureSpec(-2, 0);
        probe.measure(spec, spec);
        this.rowHeight = probe.getMeasuredHeight() + this.getListView().getDividerHeight();
    }

    /**
     * Inflates and measures a throwaway buy/sell row, then returns the spread centre x reported by
     * its BuySellView3 rather than a height.
     */
    public int measureBuySellHeight() {
        View probe = this.inflater.inflate(ResourceIds4.buySellRow, this.host.listView, false);
        int spec = ViewStyles.makeMeasureSpec(-2, 0);
        probe.measure(spec, spec);
        //noinspection ResourceType
        BuySellView3 buySellView = (BuySellView3) probe.findViewById(ViewIds.buySellView);
        return buySellView.getSpreadCenterX();
    }

    /**
     * Rebuilds quoteList from the workspace's main list, using the stream handler's Quote2 for
     * each instrument. With separators on and 7 columns, 15 instruments give 0..6, placeholder,
     * 7..13, placeholder, 14: 17 entries and 2 placeholders, so 4 ad views. The empty list is
     * installed before the session check, so a missing session leaves the adapter empty with no
     * notifyDataSetChanged.
     */
    public void loadWorkspace(Workspace workspace) {
        this.quoteList = new IndexedItemList(keyExtractor);
        BaseTradingSession session = this.getTradeSession();
        if (session == null) {
            return;
        }
        QuoteMonitorManager manager = session.getStreamHandler();
        WorkspaceCollection entries = workspace.getEntries();
        if (entries != null) {
            Iterator iterator = entries.getMainList().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                // A placeholder goes in before each index that is a positive multiple of the
                // column count, and only while that count is above 2; getColumnCount is read again
                // on every pass.
                if (this.shouldInsertSeparators() && index > 0 && this.getColumnCount() > 2 && index % this.getColumnCount() == 0) {
                    this.quoteList.add(new Quote2(index));
                }
                WorkspaceInstrument instrument = (WorkspaceInstrument) iterator.next();
                this.quoteList.add(manager.getOrCreateWorkspace(instrument));
                ++index;
            }
            if (this.shouldInsertSeparators()) {
                // Two ad views are made for each placeholder in the list.
                this.createAdViews(this.getListView(), this.countPlaceholders() * 2);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Always reports the long click as handled, so the empty view's frame never passes it on.
     */
    public static boolean consumeLongClick(View v) {
        return true;
    }

    public int getColumnWidth() {
        return this.fixedColumnWidth;
    }

    /**
     * Stores the setting, then applies getTrendVisibility to each visible row's icon, so an icon
     * stays hidden while the detail columns are hidden. When the list is shorter than the visible
     * window no view changes, but later getView calls still pick up the field.
     */
    public void setTrendIconsVisible(boolean visible) {
        this.trendVisibility = visible ? 0 : 8;
        int firstVisible = this.getListView().getFirstVisiblePosition();
        // Guard shared by the visible-row updaters: if first visible plus child count runs past
        // the list, reading index i + first could leave the list.
        if (this.quoteList.getSize() < firstVisible + this.getListView().getChildCount()) {
            return;
        }
        int visible2 = this.getTrendVisibility();
        for (int i = 0; i < this.getListView().getChildCount(); ++i) {
            //noinspection ResourceType
            RowHolder holder = (RowHolder) this.getListView().getChildAt(i).getTag();
            if (holder == null) continue;
            if (holder.trendIcon == null) continue;
            holder.trendIcon.setVisibility(visible2);
        }
    }

    /**
     * Works like setTrendIconsVisible, but for the time views. Trend icons are reapplied too,
     * because getTrendVisibility hides them whenever extraVisibility is not 0.
     */
    public void setDetailVisible(boolean visible) {
        this.extraVisibility = visible ? 0 : 8;
        int firstVisible = this.getListView().getFirstVisiblePosition();
        if (this.quoteList.getSize() >= firstVisible + this.getListView().getChildCount()) {
            int trendVis = this.getTrendVisibility();
            for (int i = 0; i < this.getListView().getChildCount(); ++i) {
                //noinspection ResourceType
                RowHolder holder = (RowHolder) this.getListView().getChildAt(i).getTag();
                if (holder == null) continue;
                View timeView = holder.timeView;
                if (timeView != null) {
                    timeView.setVisibility(this.extraVisibility);
                }
                if (holder.trendIcon == null) continue;
                holder.trendIcon.setVisibility(trendVis);
            }
        }
    }

    /**
     * Returns the instrument name, or the base symbol when alt-name mode or chart sync is on; a
     * blank base symbol becomes the empty string.
     */
    public String getDisplayName(WorkspaceInstrument instrument) {
        String name = instrument.getName();
        if (this.altNameMode || this.getHost().getApp().isChartSyncEnabled()) {
            name = instrument.getBaseSymbol();
            if (StringUtils3.isBlank(name)) {
                name = "";
            }
        }
        return name;
    }

    /**
     * Shows the footer only on the last row: with getCount() 12, only position 11 shows it.
     */
    public void updateFooterVisibility(View view, RowHolder holder, int position) {
        if (holder.footerView == null) {
            return;
        }
        if (position >= 0 && position == this.getCount() - 1) {
            holder.footerView.setVisibility(View.VISIBLE);
        } else {
            holder.footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the secondary label in order: empty for placeholders; the symbol when there is no
     * source; for WINNER or LOSER types the label under key 1003, falling back to the symbol. A
     * label under key 147 that is non-empty and not "N/A" wins; otherwise the base symbol is
     * trimmed around its last dot.
     */
    public String getPriceLabel(WorkspaceInstrument instrument, Quote2 quote) {
        if (quote.isDetached()) {
            return "";
        }
        String label = instrument.getSymbol();
        if (quote.getSource() == null) {
            return label == null ? "" : label;
        }
        int type = instrument.getInstrumentType();
        if (type == NDChartInstrumentType.WINNER.ordinal() || type == NDChartInstrumentType.LOSER.ordinal()) {
            label = quote.getSource().labelOf((short) 1003);
            if (label == null) {
                label = instrument.getSymbol();
            }
        }
        String net = quote.getSource().labelOf((short) 147);
        if (net != null && !net.isEmpty() && !net.equals("N/A")) {
            return net;
        }
        String baseSym = instrument.getBaseSymbol();
        if (StringUtils3.isBlank(baseSym)) {
            return label == null ? "" : label;
        }
        // "ABC.DE" has its dot at 3 and a two-letter tail, so "ABC" is returned. "XYZ.LONG"
        // returns "LONG". A leading dot (".AB") or no dot returns the whole base symbol.
        int dot = baseSym.lastIndexOf(".");
        if (dot != -1 && dot != 0) {
            String afterDot = baseSym.substring(dot + 1, baseSym.length());
            if (afterDot.length() <= 2) {
                afterDot = baseSym.substring(0, dot);
            }
            return afterDot;
        }
        return baseSym;
    }

    public boolean isTradeMode() {
        return this.tradeMode;
    }

    @Override
    public Quote2 getItem(int position) {
        return (Quote2) this.quoteList.get(position);
    }

    public final void refreshRowsNow() {
        this.layoutTableRows(0, false);
    }

    /**
     * Requests quotes now when the list has entries and reaches the last visible position;
     * otherwise it retries in 500 ms through the same refreshAction.
     */
    public void scheduleVisibleRefresh() {
        int lastVisible = this.getListView().getLastVisiblePosition();
        if (!this.quoteList.isEmpty() && this.quoteList.getSize() >= lastVisible) {
            this.getListView().post(this.refreshAction);
        } else {
            this.postRefreshDelayed(500);
        }
    }

    public QuotesListView getListView() {
        return this.host.getListView();
    }

    /**
     * Posted through the list view so that cancelRefresh, which removes the same refreshAction
     * instance, can cancel the pending request.
     */
    public void postRefreshDelayed(int delay) {
        this.getListView().postDelayed(this.refreshAction, delay);
    }

    public void cancelRefresh() {
        this.getListView().removeCallbacks(this.refreshAction);
    }

    /**
     * Gathers every real entry that has no source yet, or whose label under key 17 (the value
     * formatTimestamp reads) is blank, and asks the stream handler to monitor only those;
     * placeholders are skipped.
     */
    public void requestMissingQuotes() {
        QuoteMonitorManager streamHandler = this.getQuoteService();
        if (streamHandler == null) {
            return;
        }
        List missing = new ArrayList();
        for (int i = 0; i < this.quoteList.getSize(); ++i) {
            Quote2 q = (Quote2) this.quoteList.get(i);
            if (q.isDetached()) continue;
            if (q.getSource() != null && !StringUtils3.isBlank(q.getSource().labelOf((short) 17))) continue;
            missing.add(q);
        }
        streamHandler.monitorList(missing, this.uiHandler, this.dataProvider);
    }

    /**
     * Posting defers the work to the list view's queue, so the symbol sets are collected when the
     * task runs, not when it is posted.
     */
    public void setSubscribed(boolean subscribed) {
        if (subscribed) {
            this.getListView().post(this.subscribeTask);
        } else {
            this.getListView().post(this.unsubscribeTask);
        }
    }

    /**
     * Passes the full keys of every real entry, the selected one included, to the stream handler's
     * stopMonitoringSet along with the UI handler.
     */
    public final void subscribeVisible() {
        Set newSymbols = this.collectSymbols(true);
        QuoteMonitorManager manager = this.getQuoteService();
        if (manager != null) {
            manager.stopMonitoringSet(this.uiHandler, newSymbols);
        }
    }

    /**
     * Same as subscribeVisible, except that the entry at selectedPosition is left out of the set
     * passed to stopMonitoringSet.
     */
    public final void unsubscribeVisible() {
        Set symbols = this.collectSymbols(false);
        QuoteMonitorManager manager = this.getQuoteService();
        if (manager != null) {
            manager.stopMonitoringSet(this.uiHandler, symbols);
        }
    }

    /**
     * Walks the whole list, not just the visible rows; placeholders are skipped and duplicate keys
     * collapse in the HashSet.
     */
    public final Set collectSymbols(boolean includeSelected) {
        HashSet symbols = new HashSet(this.quoteList.getSize());
        for (int i = 0; i < this.quoteList.getSize(); ++i) {
            if (!includeSelected && i == this.selectedPosition) continue;
            Quote2 q = (Quote2) this.quoteList.get(i);
            if (q.isDetached()) continue;
            symbols.add(q.getBasicQuote().getFullKey());
        }
        return symbols;
    }

    /**
     * Returns null when the host has no session, so every caller checks for null before use.
     */
    public final QuoteMonitorManager getQuoteService() {
        BaseTradingSession session = this.host.getComponent();
        return session == null ? null : session.getStreamHandler();
    }

    /**
     * In trade mode the quote goes to host.selectQuoteItem and no row is touched. Otherwise it
     * finds the first visible entry whose currency string equals the incoming quote's, copies the
     * new source into it, updates its buy/sell view, rebinds the row and stops. If that row has no
     * buy/sell view, the method returns without rebinding anything.
     */
    public void updateRowQuote(Quote2 quote, boolean isBase) {
        int firstVisible = this.getListView().getFirstVisiblePosition();
        if (this.quoteList.getSize() < firstVisible + this.getListView().getChildCount()) {
            return;
        }
        if (this.tradeMode) {
            this.host.selectQuoteItem(quote);
            return;
        }
        for (int i = 0; i < this.getListView().getChildCount(); ++i) {
            Quote2 current = (Quote2) this.quoteList.get(i + firstVisible);
            if (current.isDetached() || !current.getCurrency().equals(quote.getCurrency())) continue;
            current.setSource(quote.getSource());
            //noinspection ResourceType
            RowHolder holder = (RowHolder) this.getListView().getChildAt(i).getTag();
            BuySellAbstractView buySellView = holder.buySellView;
            if (buySellView == null) {
                return;
            }
            buySellView.setBuyHighlight(quote.getBasicQuote().isAskTradable());
            buySellView.setSellHighlight(quote.getBasicQuote().isBidTradable());
            boolean isPosition = quote.getBasicQuote().getInstrumentType() == 8;
            // The third argument is true only for instrument type 8, and the fourth is the inverse
            // of isBase.
            buySellView.updateState(quote, true, isPosition, !isBase);
            ChartStyle appState = AppNavigation.getAppState();
            holder.priceView.setTextColor(appState.getTextColor());
            this.bindRow(holder, quote);
            break;
        }
    }

    /**
     * Returns null when the key is not in the list; bindRow treats that as a signal to stop after
     * the status icon.
     */
    public Integer indexOfItem(Quote2 quote) {
        return this.quoteList.findIndex(quote.getBasicQuote().getFullKey());
    }

    /**
     * Binds detail cells for the visible window, either into the host's table layout or into each
     * row's inline QuoteRow. It does nothing until the table has been laid out, while detail is
     * hidden, or when the fragment has no activity. startOffset shifts the first list index;
     * getView passes -1, which is clamped to 0 at the top of the list.
     */
    public void layoutTableRows(int startOffset, boolean forceRefresh) {
        if (!this.getTableLayout().laidOut || this.isDetailHidden() || this.host.getActivity() == null) {
            return;
        }
        int pos = this.getListView().getFirstVisiblePosition() + startOffset;
        if (pos < 0) {
            pos = 0;
        }
        // Table children beyond the number of visible list children are made invisible, so old
        // cells do not show below a short list.
        for (int i = 0; i < this.getTableLayout().getChildCount(); ++i) {
            QuoteRow child = (QuoteRow) this.getTableLayout().getChildAt(i);
            if (i >= this.getListView().getChildCount()) {
                child.setVisibility(View.INVISIBLE);
                continue;
            }
            child.setVisibility(View.VISIBLE);
        }
        // The bound runs up to childCount inclusive, so one entry past the visible children is
        // bound when the list has it: first visible 10, 6 children and offset 0 cover indexes 10
        // to 16.
        for (int i = 0; i <= this.getListView().getChildCount() && pos + i < this.quoteList.getSize(); ++i) {
            Quote2 item = (Quote2) this.quoteList.get(pos + i);
            if (item.isDetached()) continue;
            QuoteRow row;
            if (this.isTableLayoutActive()) {
                row = (QuoteRow) this.getTableLayout().getChildAt(i);
                // A missing table child is built from the item by createItemView, given the
                // measured row height and added to the table; it skips the bindItem call below.
                if (row == null) {
                    View newView = this.createItemView(item);
                    this.getTableLayout().addView(newView);
                    newView.getLayoutParams().height = this.rowHeight;
                    newView.requestLayout();
                    continue;
                }
            } else {
                // Without the table, the cell lives in the list row's holder; rows with no holder
                // or no cell are skipped.
                View child = this.getListView().getChildAt(i);
                if (child == null) continue;
                RowHolder holder = (RowHolder) child.getTag();
                if (holder == null) continue;
                row = holder.embeddedView;
                if (row == null) continue;
            }
            // A row is rebound when forced, or when the symbol in its RowKey tag, compared with !=
            // against the entry's full key, differs.
            if (forceRefresh || item.getBasicQuote().getFullKey() != ((RowKey) row.getTag()).symbol) {
                row.bindItem(item, this.getWorkspace());
                row.setVisibility(View.VISIBLE);
            }
        }
        // Tradeboard hosts refresh their subscriptions after every layout pass.
        if (this.host instanceof TradeboardFragment) {
            ((TradeboardFragment) this.host).refreshSubscriptions();
        }
    }

    /**
     * Fills both badges from the count maps for the given key. A positive count shows its number;
     * a missing or zero count hides the badge and resets its text to "0". getView passes the
     * entry's currency string, while updateBuyBadges and updateSellBadges look counts up by
     * symbol.
     */
    public void bindCounts(String symbol, BuySellView3 buySellView3) {
        Integer buyCount = (Integer) this.buyCounts.get(symbol);
        Integer sellCount = (Integer) this.sellCounts.get(symbol);
        if (buyCount != null && buyCount > 0) {
            buySellView3.setFirstBadgeVisible(true);
            buySellView3.setFirstBadgeText(String.valueOf(buyCount));
        } else {
            buySellView3.setFirstBadgeVisible(false);
            buySellView3.setFirstBadgeText(String.valueOf(0));
        }
        if (sellCount != null && sellCount > 0) {
            buySellView3.setSecondBadgeVisible(true);
            buySellView3.setSecondBadgeText(String.valueOf(sellCount));
        } else {
            buySellView3.setSecondBadgeVisible(false);
            buySellView3.setSecondBadgeText(String.valueOf(0));
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Turns the list index into a child index. It returns quietly when that row is off screen, the
     * entry is a placeholder, there is no source, or the row has no status bar.
     */
    public void refreshStatusBar(int position, Quote2 quote) {
        if (quote.isDetached()) {
            return;
        }
        int visiblePos = position - this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(visiblePos);
        if (view == null) {
            return;
        }
        //noinspection ResourceType
        RowHolder holder = (RowHolder) view.getTag();
        if (quote.getSource() == null || holder.statusBar == null) {
            return;
        }
        this.bindStatusBar(holder, quote);
    }

    public QuotesTableLayout getTableLayout() {
        return this.host.getTableLayout();
    }

    /**
     * Shows the status bar only when the entry has a source and is entitled; a null per-item
     * entitlement falls back to the global chart flag. A label "0" under key 15 hides the bar.
     * Otherwise a StringCompare result of 1 paints it in the up colour and 0 in the down colour;
     * any other result keeps the previous colour.
     */
    public void bindStatusBar(RowHolder holder, Quote2 quote) {
        if (quote.isDetached()) {
            return;
        }
        if (holder.statusBar == null) {
            return;
        }
        Boolean itemEntitlement = this.visibilityRules.getWorkspaceEntitlement(quote.getBasicQuote());
        if (quote.getSource() == null || !(itemEntitlement != null ? itemEntitlement == Boolean.TRUE : EntitlementChecker.getChartEnabled())) {
            holder.statusBar.setVisibility(View.GONE);
        } else if (quote.getSource().labelOf((short) 15).equals("0")) {
            holder.statusBar.setVisibility(View.GONE);
        } else {
            holder.statusBar.setVisibility(View.VISIBLE);
            int cmp = StringCompare.compareStrings(quote.getSource().labelOf((short) 15), "0");
            if (cmp == 1) {
                holder.statusBar.setBackgroundColor(AppNavigation.getAppState().getCurrentUpColor());
            }
            if (cmp == 0) {
                holder.statusBar.setBackgroundColor(AppNavigation.getAppState().getCurrentDownColor());
            }
        }
    }

    /**
     * Trend icons are visible only when both trend and detail visibility are 0; either one at 8
     * hides them.
     */
    public int getTrendVisibility() {
        if (this.trendVisibility != 0 || this.extraVisibility != 0) {
            return 8;
        }
        return 0;
    }

    /**
     * Like updateRowQuote, but it neither copies the source nor touches the buy/sell view: it
     * rebinds the first visible row whose currency matches, and does nothing in trade mode.
     */
    public void refreshBuySell(Quote2 quote) {
        int firstVisible = this.getListView().getFirstVisiblePosition();
        if (this.quoteList.getSize() < firstVisible + this.getListView().getChildCount()) {
            return;
        }
        if (this.tradeMode) {
            return;
        }
        for (int i = 0; i < this.getListView().getChildCount(); ++i) {
            Quote2 current = (Quote2) this.quoteList.get(i + firstVisible);
            if (current.isDetached() || !current.getCurrency().equals(quote.getCurrency())) continue;
            //noinspection ResourceType
            RowHolder holder = (RowHolder) this.getListView().getChildAt(i).getTag();
            if (holder.buySellView == null) {
                return;
            }
            this.bindRow(holder, quote);
            break;
        }
    }

    public BaseTradingSession getTradeSession() {
        return this.host.getComponent();
    }

    /**
     * Rewrites the symbol text of the row at a list position, plus the description under it when
     * chart sync is on; off-screen rows and rows without a price view are left alone.
     */
    public void refreshRowText(int position, Quote2 quote) {
        int visiblePos = position - this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(visiblePos);
        if (view == null) {
            return;
        }
        //noinspection ResourceType
        RowHolder holder = (RowHolder) view.getTag();
        if (holder.priceView == null) {
            return;
        }
        this.bindSymbolText(holder, quote.getBasicQuote());
        if (holder.secondaryView != null && this.getHost().getApp().isChartSyncEnabled()) {
            holder.secondaryView.setText(quote.getBasicQuote().getName());
        }
    }

    public Workspace getWorkspace() {
        return this.host.getWorkspace();
    }

    /**
     * Hook called at the end of refreshRowData; it does nothing in this class.
     */
    public void onRowBound(int position, Quote2 quote) {
    }

    /**
     * True when the host's table layout reports that its columns fit; detail cells then live in
     * that table rather than inside the rows.
     */
    public boolean isTableLayoutActive() {
        return this.getTableLayout().getColumnsFit();
    }

    /**
     * Hook called at the end of bindRow; it does nothing in this class.
     */
    public void onRowDecorated(RowHolder holder, Quote2 quote) {
    }

    /**
     * Common rebinding step for a row. The status icon is drawn at the end of the price text, and
     * its InstrumentInfoStatus goes into the view's tag so StatusTouchListener can read the
     * message. The timestamp, label and status bar steps run only when the quote's key is found in
     * quoteList.
     */
    public void bindRow(RowHolder holder, Quote2 quote) {
        if (quote.isDetached()) {
            return;
        }
        if (holder == null) {
            return;
        }
        // status icon, timestamp, label, statusbar, decorate
        InstrumentInfoStatus status = quote.getBasicQuote().getStatus();
        Drawable statusIcon = DrawableUtils.createStatusIcon(status, AppNavigation.getAppState().getIndicatorStyle().getIconColor());
        holder.priceView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, statusIcon, null);
        if (statusIcon != null) {
            holder.priceView.setTag(status);
            holder.priceView.setOnTouchListener(this.statusTouchListener);
        } else {
            // With no status icon the touch listener is removed, so touches on the price text
            // cannot arm the status message.
            holder.priceView.setOnTouchListener(null);
        }
        Integer quoteIndex = this.indexOfItem(quote);
        if (quoteIndex == null) {
            return;
        }
        this.bindTimestamp(holder, quote, false);
        this.bindLabel(holder, quote.getBasicQuote(), quote);
        this.bindStatusBar(holder, quote);
        this.onRowDecorated(holder, quote);
    }

    /**
     * Sets the time text. A null per-item entitlement falls back to the global scanner flag, and a
     * quote that is not entitled shows the not-entitled string. On a tradeboard host, a writable
     * account without entitlement shows "N/A" and a closed market shows the closed-market string.
     * Otherwise the formatted time is shown, followed by the attribute under key 23 when it exists
     * and detail is visible.
     */
    public void bindTimestamp(RowHolder holder, Quote2 quote, boolean postFilter) {
        if (quote.isDetached()) {
            return;
        }
        if (holder.timeView == null) {
            return;
        }
        WorkspaceInstrument qt = quote.getBasicQuote();
        Boolean itemEntitlement = this.visibilityRules.getWorkspaceEntitlement(qt);
        if (itemEntitlement != null ? !itemEntitlement : !EntitlementChecker.getScannerEnabled()) {
            holder.timeView.setText(StringRes.notEntitled);
            return;
        }
        if (this.host instanceof TradeboardFragment) {
            TradingAccountService tradingClient = this.getTradeSession().getTradingClientOf();
            if (quote.getBasicQuote().getSource() != null) {
                VeldeFenTradingAccount account = tradingClient.findAccount(quote.getBasicQuote().getAccountId(), quote.getBasicQuote().getUsername());
                Boolean accountEntitlement = this.getTradeSession().getMarketData().getWorkspaceEntitlement(qt);
                if (account != null && !account.isReadOnly() && (accountEntitlement != null ? Boolean.TRUE != accountEntitlement : !EntitlementChecker.getScannerEnabled())) {
                    holder.timeView.setText("N/A");
                    return;
                }
                if (qt.getStatus() != null && qt.getStatus().getStatusCode() == InstrumentInfoStatus.StatusCode.ClosedMarket) {
                    holder.timeView.setText(StringRes.marketClosed);
                    return;
                }
            }
        }
        if (qt.getAttributes().get((short) 23) != null && !this.isDetailHidden()) {
            holder.timeView.setText(formatTimestamp(quote) + " " + (String) qt.getAttributes().get((short) 23));
        } else {
            holder.timeView.setText(formatTimestamp(quote));
        }
    }

    /**
     * Reads the label under key 17 as whole seconds and multiplies by 1000 for DateFormat, so "60"
     * becomes 60000 ms. It formats with the workspace settings' comment string when present, else
     * the network config's date pattern. A missing label, "N/A" in any case, or a value that does
     * not parse as a long returns "".
     */
    public static String formatTimestamp(Quote2 quote) {
        if (quote.getSource() != null) {
            String raw = quote.getSource().labelOf((short) 17);
            if (raw != null && !"N/A".equalsIgnoreCase(raw)) {
                String defaultFormat = AppEnvironment2.getInstance().getNetworkConfig().getDatePattern();
                String format = AppNavigation.getInstance().getWorkspaceSettings() != null && AppNavigation.getInstance().getWorkspaceSettings().getComment() != null
                        ? AppNavigation.getInstance().getWorkspaceSettings().getComment() : defaultFormat;
                try {
                    //noinspection WrongConstant
                    return (String) DateFormat.format(format, Long.parseLong(raw) * 1000L);
                } catch (Exception e) {
                    // unparsable timestamps are shown as empty
                }
            }
        }
        return "";
    }

    /**
     * On tablets the label copies the price view's text and the price view turns invisible but
     * keeps its space; on phones the label comes from getPriceLabel.
     */
    public void bindLabel(RowHolder holder, WorkspaceInstrument qt, Quote2 quote) {
        if (holder.nameView != null) {
            if (this.tabletLayout) {
                holder.nameView.setText(holder.priceView.getText());
                holder.priceView.setVisibility(View.INVISIBLE);
            } else {
                String name = this.getPriceLabel(qt, quote);
                holder.nameView.setText(name);
            }
        }
    }

    /**
     * Only extended layouts have a time view to refresh; the entry is read again from quoteList at
     * that position.
     */
    public void refreshRowPrice(int position, boolean postFilter) {
        if (!this.extendedLayout) {
            return;
        }
        int visiblePos = position - this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(visiblePos);
        if (view == null) {
            return;
        }
        //noinspection ResourceType
        RowHolder holder = (RowHolder) view.getTag();
        Quote2 item = (Quote2) this.quoteList.get(position);
        if (item.isDetached()) {
            return;
        }
        this.bindTimestamp(holder, item, postFilter);
    }

    /**
     * Runs each per-row refresh for one position in turn; requestTrendUpdate subscribes the entry,
     * and its updates later arrive through trendListener.
     */
    public void refreshRowData(int position, Quote2 quote) {
        if (quote.isDetached()) {
            return;
        }
        this.refreshRowText(position, quote);
        this.refreshRowName(position, quote);
        this.requestTrendUpdate(quote);
        this.refreshRowPrice(position, false);
        this.refreshStatusBar(position, quote);
        this.onRowBound(position, quote);
    }

    /**
     * Returns true, and shows the stored status message, only when the last touch on a price view
     * landed on its status icon.
     */
    public boolean consumeStatusTap(MotionEvent event) {
        return this.statusTouchListener.consumeTap();
    }

    /**
     * Placeholders and comment entries cannot be clicked or selected; because areAllItemsEnabled
     * returns false, ListView asks this method for each position.
     */
    @Override
    public boolean isEnabled(int position) {
        Quote2 item = (Quote2) this.quoteList.get(position);
        return !item.isDetached() && !item.isComment();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public void refreshRowName(int position, Quote2 quote) {
        int visPos = position - this.getListView().getFirstVisiblePosition();
        View row = this.getListView().getChildAt(visPos);
        if (row == null) {
            return;
        }
        //noinspection ResourceType
        RowHolder holder = (RowHolder) row.getTag();
        this.bindLabel(holder, quote.getBasicQuote(), quote);
    }

    public boolean isPricesVisible() {
        return this.pricesVisible;
    }

    /**
     * The two types match getItemViewType's 0 in trade mode and 1 otherwise, so ListView does not
     * hand a row built for one mode to the other.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Calls pause on the item of each non-null ad; resumeAds calls reset on each instead.
     */
    public void pauseAds() {
        Iterator iterator = this.adViews.iterator();
        while (iterator.hasNext()) {
            ViewItem item = (ViewItem) iterator.next();
            if (item == null) continue;
            item.getItem().pause();
        }
    }

    public void resumeAds() {
        Iterator iterator = this.adViews.iterator();
        while (iterator.hasNext()) {
            ViewItem item = (ViewItem) iterator.next();
            if (item == null) continue;
            item.getItem().reset();
        }
    }

    /**
     * Shows the alert icon and the buy/sell image on visible rows whose full key has a positive
     * symbol count in the session settings; hides them otherwise, and also when there is no
     * session.
     */
    public void updateAlertIcons() {
        int first = this.getListView().getFirstVisiblePosition();
        if (this.quoteList.getSize() < first + this.getListView().getChildCount()) {
            return;
        }
        BaseTradingSession session = this.getTradeSession();
        for (int i = 0; i < this.getListView().getChildCount(); ++i) {
            Quote2 q = (Quote2) this.quoteList.get(i + first);
            if (q.isDetached()) continue;
            //noinspection ResourceType
            RowHolder rh = (RowHolder) this.getListView().getChildAt(i).getTag();
            if (rh == null) continue;
            boolean alertOn = false;
            if (session != null && session.getSettings().getSymbolCount(q.getBasicQuote().getFullKey()) > 0) {
                alertOn = true;
            }
            if (rh.alertIcon != null) {
                if (alertOn) {
                    rh.alertIcon.setVisibility(View.VISIBLE);
                } else {
                    rh.alertIcon.setVisibility(View.GONE);
                }
            }
            if (rh.buySellView == null) continue;
            rh.buySellView.setImageVisible(alertOn);
        }
    }

    /**
     * Adds the empty-state button once, next to the list in the list's parent with 48 dp of top
     * padding, and registers it as the list's empty view; nothing happens until an adapter is
     * attached.
     */
    public void ensureEmptyView() {
        if (this.getListView().getAttachedAdapter() == null) {
            return;
        }
        if (this.emptyViewAdded) {
            return;
        }
        View emptyView = this.createEmptyView(this.getListView().getContext());
        emptyView.setPadding(0, (int)(AbstractBaseApplication.density * 48.0f), 0, 0);
        ((ViewGroup)this.getListView().getParent()).addView(emptyView);
        this.getListView().setEmptyView(emptyView);
        this.emptyViewAdded = true;
    }

    /**
     * Placeholders report -1 and real entries their instrument id.
     */
    @Override
    public long getItemId(int position) {
        Quote2 item = (Quote2) this.quoteList.get(position);
        return item.isDetached() ? -1L : item.getBasicQuote().getInstrumentId();
    }

    @Override
    public int getItemViewType(int position) {
        return !this.tradeMode ? 1 : 0;
    }

    @Override
    public int getCount() {
        return this.quoteList.getSize();
    }

    /**
     * Refreshes the first badge of each visible row from buyCounts, looked up by symbol; skipped
     * in trade mode.
     */
    public final void updateBuyBadges() {
        int first = this.getListView().getFirstVisiblePosition();
        if (this.quoteList.getSize() < first + this.getListView().getChildCount()) {
            return;
        }
        if (this.tradeMode) {
            return;
        }
        for (int i = 0; i < this.getListView().getChildCount(); ++i) {
            Quote2 item = (Quote2) this.quoteList.get(i + first);
            if (item.isDetached()) continue;
            String sym = item.getBasicQuote().getSymbol();
            Integer count = (Integer) this.buyCounts.get(sym);
            //noinspection ResourceType
            RowHolder rh = (RowHolder) this.getListView().getChildAt(i).getTag();
            if (rh.buySellView == null) continue;
            if (count != null && count > 0) {
                rh.buySellView.setFirstBadgeVisible(true);
                rh.buySellView.setFirstBadgeText(String.valueOf(count));
                continue;
            }
            rh.buySellView.setFirstBadgeVisible(false);
            rh.buySellView.setFirstBadgeText(String.valueOf(0));
        }
    }

    /**
     * Appends instruments to the current list without clearing it. Separators fall every N items,
     * where N is the workspace-settings interval or 7 when there are none, in place of the
     * getColumnCount used by loadWorkspace. The count starts at this call's first item, not at the
     * list's existing size.
     */
    public void loadItems(Iterable items) {
        BaseTradingSession session = this.getTradeSession();
        if (session == null) {
            return;
        }
        QuoteMonitorManager manager = session.getStreamHandler();
        Iterator iter = items.iterator();
        int columns = 7;
        AnimationSequence animation = AppEnvironment2.getInstance().getNetworkConfig().getWorkspaceSettings();
        if (animation != null) {
            columns = animation.getInterval();
        }
        int index = 0;
        while (iter.hasNext()) {
            if (this.shouldInsertSeparators() && index > 0 && columns > 2 && index % columns == 0) {
                this.quoteList.add(new Quote2(index));
            }
            WorkspaceInstrument qt = (WorkspaceInstrument) iter.next();
            this.quoteList.add(manager.getOrCreateWorkspace(qt));
            ++index;
        }
        if (this.shouldInsertSeparators()) {
            this.createAdViews(this.getListView(), this.countPlaceholders() * 2);
        }
        this.notifyDataSetChanged();
    }

    /**
     * The counts map is cleared before recounting, so a null list hides every first badge.
     */
    public void updateOrders(List orders) {
        this.countBuyOrders(orders);
        this.updateBuyBadges();
    }

    public void updatePositions(List positions) {
        this.countSellPositions(positions);
        this.updateSellBadges();
    }

    public final void updateSellBadges() {
        int first = this.getListView().getFirstVisiblePosition();
        if (this.quoteList.getSize() < first + this.getListView().getChildCount()) {
            return;
        }
        if (this.tradeMode) {
            return;
        }
        for (int i = 0; i < this.getListView().getChildCount(); ++i) {
            Quote2 item = (Quote2) this.quoteList.get(i + first);
            if (item.isDetached()) continue;
            String sym = item.getBasicQuote().getSymbol();
            Integer count = (Integer) this.sellCounts.get(sym);
            //noinspection ResourceType
            RowHolder rh = (RowHolder) this.getListView().getChildAt(i).getTag();
            if (rh.buySellView == null) continue;
            if (count != null && count > 0) {
                rh.buySellView.setSecondBadgeVisible(true);
                rh.buySellView.setSecondBadgeText(String.valueOf(count));
                continue;
            }
            rh.buySellView.setSecondBadgeVisible(false);
            rh.buySellView.setSecondBadgeText(String.valueOf(0));
        }
    }

    /**
     * Counts orders per instrument symbol, skipping orders related to another order or to a
     * position; two plain orders on one symbol give 2.
     */
    public final void countBuyOrders(List orders) {
        this.buyCounts.clear();
        if (orders == null) {
            return;
        }
        Iterator iterator = orders.iterator();
        while (iterator.hasNext()) {
            Order order = (Order) iterator.next();
            if (order.isRelatedToOrder() || order.isRelatedToPosition()) continue;
            String sym = order.getInstrumentInformation().getSymbol();
            Integer current = (Integer) this.buyCounts.get(sym);
            this.buyCounts.put(sym, current == null ? 1 : current + 1);
        }
    }

    /**
     * Counts every position per symbol, with no filtering.
     */
    public final void countSellPositions(List positions) {
        this.sellCounts.clear();
        if (positions == null) {
            return;
        }
        Iterator iterator = positions.iterator();
        while (iterator.hasNext()) {
            PositionInfoWrapper position = (PositionInfoWrapper) iterator.next();
            String sym = position.getInstrumentInformation().getSymbol();
            Integer current = (Integer) this.sellCounts.get(sym);
            this.sellCounts.put(sym, current == null ? 1 : current + 1);
        }
    }

    /**
     * Counts placeholder entries across the whole list, not just the visible rows.
     */
    public final int countPlaceholders() {
        int count = 0;
        Iterator iterator = this.quoteList.iterator();
        while (iterator.hasNext()) {
            Quote2 q = (Quote2) iterator.next();
            if (!q.isDetached()) continue;
            ++count;
        }
        return count;
    }

    /**
     * Builds or reuses a row. A placeholder either disappears, in table mode, or is shown as the
     * ad view for its slot. A new row is inflated when there is no convertView or the convertView
     * is an ad view, and its RowHolder is filled and set as the tag; reused rows take their holder
     * from the tag. Binding then runs for every real row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end are pulled back to the list size.
        if (position > this.quoteList.getSize()) {
            position = this.quoteList.getSize();
        }
        Quote2 item = (Quote2) this.quoteList.get(position);
        boolean insertSeps = this.shouldInsertSeparators();
        // Ads on the tab activity are hidden whenever separators are in use or sorting is on.
        boolean hideAds = insertSeps || this.getHost().isSortingEnabled();
        EditableTabActivity.setAdVisible(!hideAds);
        if (item.isDetached()) {
            if (this.isTableLayoutActive()) {
                // In table mode every placeholder is removed in one pass and the adapter is
                // notified; this call then renders the entry before the placeholder, or the new
                // first entry when the placeholder was at index 0.
                this.quoteList.getItemAt(position);
                item = (Quote2) this.quoteList.get(position > 0 ? position - 1 : position);
                Iterator iter = this.quoteList.iterator();
                while (iter.hasNext()) {
                    Quote2 qq = (Quote2) iter.next();
                    if (!qq.isDetached()) continue;
                    iter.remove();
                }
                if (position == 0) {
                    item = (Quote2) this.quoteList.get(0);
                }
                this.notifyDataSetChanged();
            } else {
                // The ad slot is position divided by the column count: with 7 columns,
                // placeholders at positions 7 and 15 use ad views 1 and 2. With no ad, a blank
                // View is returned.
                if (!this.adViews.isEmpty() && this.adViews.get(position / this.getColumnCount()) != null) {
                    this.loadAd(((ViewItem) this.adViews.get(position / this.getColumnCount())).getItem());
                    return ((ViewItem) this.adViews.get(position / this.getColumnCount())).getView();
                }
                return new View(this.context);
            }
        }
        WorkspaceInstrument qt = item.getBasicQuote();
        BaseTradingSession session = this.getTradeSession();
        RowHolder holder;
        // Placeholders share the view type of quote rows, so an ad view can come back as
        // convertView; it is never reused as a quote row.
        if (convertView == null || convertView.getId() == ViewIds.adView) {
            convertView = this.inflater.inflate(this.rowLayoutId, this.host.listView, false);
            holder = new RowHolder();
            // Extended layouts add time and description views. Compact ones have only price, label
            // and status bar, so timeView and secondaryView stay null there, and every later use
            // checks for that.
            if (this.extendedLayout) {
                holder.statusBar = convertView.findViewById(ViewIds.statusBar);
                holder.priceView = (TextView) convertView.findViewById(ViewIds.quoteName);
                holder.priceView.setEllipsize(TextUtils.TruncateAt.END);
                holder.nameView = (TextView) convertView.findViewById(ViewIds.quoteLabel);
                holder.secondaryView = (TextView) convertView.findViewById(ViewIds.quoteDescription);
                holder.timeView = (TextView) convertView.findViewById(ViewIds.quoteTime);
                holder.timeView.setEllipsize(TextUtils.TruncateAt.END);
                holder.timeView.setTextColor(AppNavigation.getAppState().getTextColor());
                if (AbstractBaseApplication.getRegularTypeface() != null) {
                    holder.timeView.setTypeface(AbstractBaseApplication.getRegularTypeface());
                }
                if (holder.secondaryView != null) {
                    holder.secondaryView.setTextColor(AppNavigation.getAppState().getTextColor());
                }
            } else {
                holder.priceView = (TextView) convertView.findViewById(ViewIds.quoteName);
                holder.statusBar = convertView.findViewById(ViewIds.statusBar);
                holder.nameView = (TextView) convertView.findViewById(ViewIds.quoteLabel);
            }
            // Layout direction 1 and text direction 4 are Android's RTL constants; gravity 53 is
            // TOP|RIGHT and 51 is TOP|LEFT.
            if (this.isRtl) {
                holder.priceView.setLayoutDirection(1);
                holder.priceView.setTextDirection(4);
                if (holder.timeView != null) {
                    holder.timeView.setLayoutDirection(1);
                    holder.timeView.setTextDirection(4);
                    holder.timeView.setGravity(53);
                }
            } else if (holder.timeView != null) {
                holder.timeView.setGravity(51);
            }
            holder.alertIcon = (ImageView) convertView.findViewById(ViewIds.alertIcon);
            if (holder.alertIcon != null) {
                Drawable alertIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.alertIcon), AppNavigation.getAppState().getIndicatorStyle().getIconColor());
                holder.alertIcon.setImageDrawable(alertIcon);
            }
            holder.trendIcon = (ImageView) convertView.findViewById(ViewIds.trendIcon);
            if (holder.trendIcon != null) {
                if (holder.timeView != null) {
                    holder.trendIcon.setMinimumHeight(holder.timeView.getMeasuredHeight());
                }
                holder.trendIcon.setVisibility(this.getTrendVisibility());
                // A tap opens the chart for the Quote2 that getView stores in this icon's tag on
                // every bind.
                holder.trendIcon.setOnClickListener(this::openChart);
            }
            ChartStyle theme = AppNavigation.getAppState();
            // A non-zero theme size colour replaces the normal text colour for the price view.
            if (AppNavigation.getAppState().getSizeConfigC() != 0) {
                holder.priceView.setTextColor(theme.getSizeConfigC());
            } else {
                holder.priceView.setTextColor(theme.getTextColor());
            }
            if (AbstractBaseApplication.getRegularTypeface() != null) {
                holder.priceView.setTypeface(AbstractBaseApplication.getBoldTypeface());
            }
            // These give the first status bar colour and label when the row is inflated; bindRow
            // below sets them again on every bind.
            if (item.getSource() != null) {
                if (holder.statusBar != null) {
                    if (item.getSource().labelOf((short) 15).equals("0")) {
                        holder.statusBar.setVisibility(View.GONE);
                    } else {
                        int sta = StringCompare.compareStrings(item.getSource().labelOf((short) 15), "0");
                        if (sta == 1) {
                            holder.statusBar.setBackgroundColor(theme.getCurrentUpColor());
                        }
                        if (sta == 0) {
                            holder.statusBar.setBackgroundColor(theme.getCurrentDownColor());
                        }
                    }
                }
                if (holder.nameView != null) {
                    if (this.tabletLayout) {
                        holder.nameView.setText(holder.priceView.getText());
                        holder.priceView.setVisibility(View.INVISIBLE);
                    } else {
                        String name = this.getPriceLabel(qt, item);
                        holder.nameView.setText(name);
                    }
                }
            }
            if (holder.nameView != null) {
                holder.nameView.setTextColor(theme.getSecondaryTextColor());
            }
            holder.badgeView = (TextView) convertView.findViewById(ViewIds.commentText);
            if (holder.badgeView != null) {
                // Background is the theme's axis-spacing value when non-zero; otherwise white (-1)
                // for themes not named "White" and black (-16777216) for "White".
                if (AppNavigation.getAppState().getAxisSpacing() != 0) {
                    holder.badgeView.setBackgroundColor(AppNavigation.getAppState().getAxisSpacing());
                } else if (!AppNavigation.getAppState().getName().equals("White")) {
                    holder.badgeView.setBackgroundColor(-1);
                } else {
                    holder.badgeView.setBackgroundColor(-16777216);
                }
                holder.badgeView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.badgeView.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
            }
            // In trade display mode the buy/sell view is set up once per inflated row. Its click
            // handlers read the instrument from the view's tag, which every bind sets, so a
            // recycled row trades the instrument it currently shows.
            if (this.getWorkspace().getDisplayMode() == Workspace.DisplayMode.Trade) {
                BuySellView3 buySellView = holder.buySellView = (BuySellView3) convertView.findViewById(ViewIds.buySellView);
                this.applyColumnWidths(holder);
                holder.buySellView.setWrapperVisible(true);
                holder.buySellView.setLabelsVisible(false);
                holder.buySellView.setCentered(false);
                holder.buySellView.setSpreadVisible(true);
                holder.buySellView.setDividerVisibility(0);
                holder.buySellView.setAnimated(false);
                holder.buySellView.setOnActionListener(new BuySellView.OrderListener() {
                    @Override
                    public void onBuyClicked(String price) {
                        // The account must be ready or a long toast is shown; a trading
                        // restriction handled by TradingOrderUtils ends the flow; the spread must
                        // be enabled and the price not "N/A". Only then is a market buy opened.
                        // onSellClicked repeats these steps with SELL.
                        WorkspaceInstrument instrument = (WorkspaceInstrument) buySellView.getTag();
                        TradingAccountService tradingClient = QuoteAdapter.this.getTradeSession().getTradingClientOf();
                        VeldeFenTradingAccount account = tradingClient.findAccount(instrument.getAccountId(), instrument.getUsername());
                        if (!TradingUtils.isAccountReady(account, tradingClient)) {
                            Toast.makeText(QuoteAdapter.this.host.getActivity(), StringRes.tradingUnavailable, Toast.LENGTH_LONG).show();
                            return;
                        }
                        boolean hasRestriction = TradingOrderUtils.handleTradingRestriction(instrument, (BaseActivity) QuoteAdapter.this.host.getActivity(), tradingClient, account);
                        if (hasRestriction) {
                            return;
                        }
                        if (!buySellView.isSpreadEnabled()) {
                            return;
                        }
                        if ("N/A".equals(price)) {
                            return;
                        }
                        TradingOrderUtils.openOrder(instrument, QuoteAdapter.this.host.getActivity(),
                                OrderType.MARKET, tradingClient, OrderSide.BUY);
                    }

                    @Override
                    public void onSellClicked(String price) {
                        WorkspaceInstrument instrument = (WorkspaceInstrument) buySellView.getTag();
                        TradingAccountService tradingClient = QuoteAdapter.this.getTradeSession().getTradingClientOf();
                        VeldeFenTradingAccount account = tradingClient.findAccount(instrument.getAccountId(), instrument.getUsername());
                        if (!TradingUtils.isAccountReady(account, tradingClient)) {
                            Toast.makeText(QuoteAdapter.this.host.getActivity(), StringRes.tradingUnavailable, Toast.LENGTH_LONG).show();
                            return;
                        }
                        boolean hasRestriction = TradingOrderUtils.handleTradingRestriction(instrument, (BaseActivity) QuoteAdapter.this.host.getActivity(), tradingClient, account);
                        if (hasRestriction) {
                            return;
                        }
                        if (!buySellView.isSpreadEnabled()) {
                            return;
                        }
                        if ("N/A".equals(price)) {
                            return;
                        }
                        TradingOrderUtils.openOrder(instrument, QuoteAdapter.this.host.getActivity(),
                                OrderType.MARKET, tradingClient, OrderSide.SELL);
                    }
                });
            } else if (!this.isTableLayoutActive()) {
                // Outside trade and table mode the row gets its own QuoteRow, placed by rule 1
                // (RIGHT_OF) and, for RTL, rule 17 (END_OF) relative to the name view.
                holder.embeddedView = this.createItemView(item);
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp.addRule(1, ViewIds.quoteName);
                if (this.isRtl) {
                    rp.addRule(17, ViewIds.quoteName);
                }
                ((ViewGroup)convertView).addView(holder.embeddedView, rp);
            }
            // With an add listener on the list, the row is wrapped with a footer button; the tag
            // then goes on the wrapper, which is the view returned.
            if (this.getListView().onAddClickListener != null) {
                convertView = this.wrapWithFooter(convertView, holder);
            }
            convertView.setTag(holder);
            // Called only when a new row is inflated, not when a view is reused.
            this.host.onListScrolled(position);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // A reused view with no tag is returned unbound.
        if (holder == null) {
            return convertView;
        }
        this.bindRow(holder, item);
        if (holder.secondaryView != null) {
            if (this.getHost().getApp().isChartSyncEnabled()) {
                holder.secondaryView.setText(item.getBasicQuote().getName());
                holder.secondaryView.setVisibility(View.VISIBLE);
            } else {
                holder.secondaryView.setVisibility(View.GONE);
            }
        }
        TrendSubscriptionManager trendService = this.trendTracker;
        if (trendService != null) {
            // Supported entries take the tracker's current trend for their key; unsupported ones
            // get null, which hides the icon.
            if (trendService.isSupported(item)) {
                this.setTrendIcon(holder, this.trendTracker.getTrend(item.getBasicQuote().getFullKey()));
            } else {
                this.setTrendIcon(holder, null);
            }
        }
        if (holder.trendIcon != null) {
            holder.trendIcon.setTag(item);
        }
        // The inline cell is used only when the detail columns are shown and the table layout is
        // not. Otherwise the cells are drawn by the separate table layout. A reused row whose cells
        // releaseRowViews took back gets new ones.
        boolean useInlineCell = !this.isDetailHidden() && !this.isTableLayoutActive();
        if (useInlineCell && (holder.embeddedView == null || holder.embeddedView.getParent() == null)) {
            holder.embeddedView = this.createItemView(item);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp.addRule(1, ViewIds.quoteName);
            if (this.isRtl) {
                rp.addRule(17, ViewIds.quoteName);
            }
            ((ViewGroup)convertView).addView(holder.embeddedView, rp);
        }
        // In trade mode the buy/sell view is rebound on every pass: highlights follow ask and bid
        // tradability, a SideQuotes source sets the last flag and dims the price text, and the tag
        // is set to the instrument for the click handlers. The view is hidden while the host is
        // collapsed.
        if (holder.buySellView != null) {
            holder.buySellView.setCentered(false);
            holder.buySellView.setBuyHighlight(item.getBasicQuote().isAskTradable());
            holder.buySellView.setSellHighlight(item.getBasicQuote().isBidTradable());
            boolean isPosition = item.getBasicQuote().getInstrumentType() == 8;
            boolean highlight = item.getSource() instanceof SideQuotes;
            holder.buySellView.updateState(item, true, isPosition, highlight);
            holder.buySellView.setTag(qt);
            if (!this.getHost().isExpanded()) {
                holder.buySellView.setVisibility(View.GONE);
            } else {
                holder.buySellView.setVisibility(View.VISIBLE);
            }
            ChartStyle theme = AppNavigation.getAppState();
            holder.priceView.setTextColor(item.getSource() instanceof SideQuotes ? theme.getSecondaryTextColor() : theme.getTextColor());
        }
        this.bindSymbolText(holder, qt);
        // A collapsed host hides the time, alert and detail views. An expanded host shows comment
        // entries as a badge and hides their price and time while keeping the space.
        if (!this.getHost().isExpanded()) {
            if (holder.timeView != null) {
                holder.timeView.setVisibility(View.GONE);
            }
            if (holder.alertIcon != null) {
                holder.alertIcon.setVisibility(View.GONE);
            }
            if (holder.embeddedView != null) {
                holder.embeddedView.setVisibility(View.GONE);
            }
        } else {
            if (item.isComment()) {
                if (holder.badgeView != null) {
                    // substring(1) drops the first character of the name, so a comment name must
                    // have at least one character.
                    holder.badgeView.setText(qt.getName().substring(1));
                    holder.badgeView.setVisibility(View.VISIBLE);
                }
                holder.priceView.setVisibility(View.INVISIBLE);
                if (holder.timeView != null) {
                    holder.timeView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.priceView.setVisibility(View.VISIBLE);
                if (holder.badgeView != null) {
                    holder.badgeView.setVisibility(View.GONE);
                }
                if (holder.timeView != null) {
                    holder.timeView.setVisibility(View.VISIBLE);
                }
            }
            // The alert icon is reset to gone first, then shown when the session settings hold a
            // positive count for this key.
            if (holder.alertIcon != null) {
                holder.alertIcon.setVisibility(View.GONE);
            }
            if (session != null && session.getSettings().getSymbolCount(qt.getFullKey()) > 0) {
                if (holder.alertIcon != null) {
                    holder.alertIcon.setVisibility(View.VISIBLE);
                }
                if (holder.buySellView != null) {
                    holder.buySellView.setImageVisible(true);
                }
            } else {
                if (holder.alertIcon != null) {
                    holder.alertIcon.setVisibility(View.GONE);
                }
                if (holder.buySellView != null) {
                    holder.buySellView.setImageVisible(false);
                }
            }
        }
        if (this.extendedLayout) {
            this.bindTimestamp(holder, item, true);
        }
        if (item.getSource() != null) {
            this.bindStatusBar(holder, item);
        }
        // Applied on every bind because a recycled view still carries the background of its
        // previous position.
        this.applyRowBackground(position, convertView);
        if (holder.buySellView != null) {
            // Badge counts here are looked up by the entry's currency string.
            this.bindCounts(item.getCurrency(), holder.buySellView);
        }
        if (this.getListView().onAddClickListener != null) {
            this.updateFooterVisibility(convertView, holder, position);
        }
        // When detail cells are not inline (table mode, or detail hidden), each bind forces a
        // rebind of the table starting one row above the first visible position; layoutTableRows
        // itself returns early while detail is hidden.
        if (this.autoRefresh && !useInlineCell) {
            this.layoutTableRows(-1, true);
        }
        if (useInlineCell) {
            this.bindEmbeddedView(holder, position);
        }
        // Runs last so the tablet label mirrors the final symbol text set by bindSymbolText.
        if (this.tabletLayout) {
            holder.nameView.setText(holder.priceView.getText());
            holder.priceView.setVisibility(View.INVISIBLE);
        }
        // The detail cell follows setPricesVisible: 0 shows it and 8 removes it from layout.
        if (holder.embeddedView != null) {
            holder.embeddedView.setVisibility(this.isPricesVisible() ? 0 : 8);
        }
        return convertView;
    }

    /**
     * Attaches an ad listener and starts loading. A loaded or closed ad stops the view. A failure
     * logs, shows the view and, 100 ms later, starts it again if isReady reports true.
     */
    public void loadAd(PanelView adView) {
        adView.setAdapter(new AdEventListener() {
            static void startIfReady(PanelView view) {
                if (view.isReady()) {
                    view.start();
                }
            }

            @Override
            public void onAdLoaded() {
                Log.i(BaseActivity.class.getCanonicalName(), "Ad loaded");
                adView.stop();
            }

            @Override
            public void onAdFailed(Exception exception) {
                Log.i(BaseActivity.class.getCanonicalName(), "Ad failed: " + exception.getMessage());
                // new Handler() binds to the calling thread's Looper, so this callback must arrive
                // on a thread that has one.
                new Handler().postDelayed(() -> {
                    startIfReady(adView);
                }, 100L);
                adView.show();
            }

            @Override
            public void onAdClosed() {
                Log.i(BaseActivity.class.getCanonicalName(), "Ad closed");
                adView.stop();
            }
        });
        adView.start();
    }

    /**
     * Calls resume on each non-null ad item, then empties the list, so getView shows blank views
     * for placeholders until createAdViews runs again.
     */
    public void destroyAds() {
        Iterator iterator = this.adViews.iterator();
        while (iterator.hasNext()) {
            ViewItem holder = (ViewItem) iterator.next();
            if (holder == null) continue;
            holder.getItem().resume();
        }
        this.adViews.clear();
    }

    /**
     * Returns the interval from the network config's workspace settings, or else the integer in
     * the default-interval string resource; Integer.valueOf throws NumberFormatException if that
     * string is not a number.
     */
    public int getColumnCount() {
        AnimationSequence adsFreq = AppEnvironment2.getInstance().getNetworkConfig().getWorkspaceSettings();
        if (adsFreq == null) {
            return Integer.valueOf(this.context.getString(StringRes.defaultAdInterval));
        }
        return adsFreq.getInterval();
    }

    /**
     * Replaces the ad views. The factory returns count indexes into columnNames; each selected
     * name is formatted with instrumentFormat into one ad's text, so every index must lie within
     * columnNames. Without a factory the old ad views are kept.
     */
    public void createAdViews(ViewGroup container, int count) {
        if (this.adFactory == null) {
            return;
        }
        this.adViews.clear();
        int[] colors = this.adFactory.getColors(count);
        for (int i = 0; i < count; ++i) {
            ViewItem provider = this.adFactory.createItemView(container, this.context, this.adFactory.formatText(container, this.instrumentFormat, this.columnNames[colors[i]], this.context));
            this.adViews.add(provider);
        }
    }

    /**
     * requestQuotes does nothing while this is false.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Finds the visible row whose full key equals the symbol and updates only that one icon; an
     * unsupported entry has its icon hidden.
     */
    public void updateTrendForSymbol(String symbol, Trend trend) {
        int first = this.getListView().getFirstVisiblePosition();
        if (this.quoteList.getSize() < first + this.getListView().getChildCount()) {
            return;
        }
        for (int i = 0; i < this.getListView().getChildCount(); ++i) {
            Quote2 q = (Quote2) this.quoteList.get(i + first);
            if (q.isDetached() || !q.getBasicQuote().getFullKey().equals(symbol)) continue;
            //noinspection ResourceType
            RowHolder rh = (RowHolder) this.getListView().getChildAt(i).getTag();
            if (this.trendTracker.isSupported(q)) {
                this.setTrendIcon(rh, trend);
            } else {
                this.setTrendIcon(rh, null);
            }
            break;
        }
    }

    /**
     * A null trend hides the icon and clears its drawable. A known trend sets the matching tinted
     * drawable, then the visibility from getTrendVisibility; any other value keeps the old
     * drawable but still updates visibility.
     */
    public void setTrendIcon(RowHolder holder, Trend trend) {
        if (holder == null) {
            return;
        }
        if (holder.trendIcon == null) {
            return;
        }
        if (trend == null) {
            holder.trendIcon.setVisibility(View.GONE);
            holder.trendIcon.setImageDrawable(null);
            return;
        }
        switch (trend) {
            case BULLISH:
                holder.trendIcon.setImageDrawable(this.bullishIcon);
                break;
            case STRONG_BULLISH:
                holder.trendIcon.setImageDrawable(this.strongBullishIcon);
                break;
            case BEARISH:
                holder.trendIcon.setImageDrawable(this.bearishIcon);
                break;
            case STRONG_BEARISH:
                holder.trendIcon.setImageDrawable(this.strongBearishIcon);
                break;
            case NEUTRAL:
                holder.trendIcon.setImageDrawable(this.neutralIcon);
                break;
            default:
                break;
        }
        holder.trendIcon.setVisibility(this.getTrendVisibility());
    }

    /**
     * Reads the Quote2 from the icon's tag and fetches the tracker's snapshot for its key. It then
     * passes the article id, timeframe code, headline, id, partner, timestamp times 1000, and the
     * quote to the activity, which must implement QuoteListener.
     */
    public final void openChart(View source) {
        final Quote2 quote = (Quote2) source.getTag();
        AnalysisDetail analysis = this.trendTracker.findSnapshot(quote.getBasicQuote().getFullKey());
        ((QuoteListener) this.getHost().getActivity()).onQuoteUpdate(analysis.getNewsId().getArticleId(),
            analysis.getNewsId().getTfCode(), analysis.getNewsHeadline().getHeadline(), analysis.getId(),
            analysis.getNewsHeadline().getPartner(), analysis.getTimestamp() * 1000L, quote);
    }

    /**
     * Sets the buy/sell view to a fixed 248 dp, and the price and label to the screen width minus
     * 235 dp. At 1080 px and density 3 that gives 744 px and 1080 - 705 = 375 px.
     */
    public final void applyColumnWidths(RowHolder holder) {
        if (this.host.getActivity() == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        this.host.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        RelativeLayout.LayoutParams buyParams = (RelativeLayout.LayoutParams) holder.buySellView.getLayoutParams();
        buyParams.width = (int)(248.0f * AbstractBaseApplication.density);
        holder.buySellView.setLayoutParams(buyParams);
        int newPriceWidth = (int)(width - (235.0f * AbstractBaseApplication.density));
        RelativeLayout.LayoutParams priceParams = (RelativeLayout.LayoutParams) holder.priceView.getLayoutParams();
        priceParams.width = newPriceWidth;
        holder.priceView.setLayoutParams(priceParams);
        if (holder.nameView != null) {
            priceParams = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
            priceParams.width = newPriceWidth;
            holder.nameView.setLayoutParams(priceParams);
        }
    }

    /**
     * Takes back all list children via reclaimViews and detaches each row's inline QuoteRow;
     * getView later finds that cell without a parent and builds a new one. Does nothing while
     * detail is hidden.
     */
    public void releaseRowViews() {
        if (this.isDetailHidden()) {
            return;
        }
        List recycleBin = new ArrayList();
        this.getListView().reclaimViews(recycleBin);
        Iterator iterator = recycleBin.iterator();
        while (iterator.hasNext()) {
            View view = (View) iterator.next();
            RowHolder holder = (RowHolder) view.getTag();
            if (holder == null) continue;
            ((ViewGroup)view).removeView(holder.embeddedView);
        }
    }

    /**
     * notifyDataSetChanged makes getView reapply the detail cell visibility to every row.
     */
    public void setPricesVisible(boolean visible) {
        this.pricesVisible = visible;
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setAltNameMode(boolean altNameMode) {
        this.altNameMode = altNameMode;
    }

    /**
     * Returns the entitled real entries from the first to the last visible position inclusive; a
     * null per-item entitlement falls back to the global alert flag. Returns an empty list when
     * the list is empty or shorter than the last visible position.
     */
    public List getVisibleItems() {
        ArrayList items = new ArrayList();
        int from = this.getListView().getFirstVisiblePosition();
        int to = this.getListView().getLastVisiblePosition();
        if (this.quoteList.isEmpty() || this.quoteList.getSize() < to) {
            return items;
        }
        for (int i = from; i <= to; ++i) {
            Quote2 q = (Quote2) this.quoteList.get(i);
            if (q.isDetached()) continue;
            Boolean entitlement = this.visibilityRules.getWorkspaceEntitlement(q.getBasicQuote());
            boolean allowed = entitlement != null ? entitlement : EntitlementChecker.getAlertEnabled();
            if (!allowed) continue;
            items.add(q);
        }
        return items;
    }

    /**
     * Requests quotes for the visible entitled entries. It skips the request when the adapter is
     * inactive, when there is no session, or when the settings are restricted and the provider is
     * disabled.
     */
    public final void requestQuotes(WorkspaceDTO dataProvider) {
        BaseTradingSession session = this.getTradeSession();
        if (!this.active || session == null) {
            return;
        }
        if (session.getSettings().isRestricted() && !dataProvider.isEnabled()) {
            return;
        }
        List symbols = this.getVisibleItems();
        QuoteMonitorManager manager = this.getQuoteService();
        if (manager != null) {
            manager.requestWorkspaces(this.uiHandler, this.dataProvider, symbols);
        }
    }

    /**
     * Target of the runnable that dispatchTrendUpdate posts.
     */
    public final void applyTrend(String symbol, Trend trend) {
        this.updateTrendForSymbol(symbol, trend);
    }

    /**
     * Builds a borderless button at least 48 dp in size, in the accent colour with the list-action
     * text and a tinted icon, centred in a full-width frame. A click goes to the list's add
     * listener, and a long click is swallowed. Used both as the empty view and as each row's
     * footer.
     */
    public View createEmptyView(Context context) {
        HoloButton btnOpen = new HoloButton(this.getHost().getActivity());
        btnOpen.setTextColor(this.getAccentColor());
        btnOpen.setGravity(Gravity.CENTER);
        btnOpen.setTextSize(14.0f);
        btnOpen.setMinWidth((int)(48.0f * AbstractBaseApplication.density));
        btnOpen.setMinHeight((int)(48.0f * AbstractBaseApplication.density));
        int padding = (int)(5.0f * AbstractBaseApplication.density);
        btnOpen.setPadding(padding, padding, padding, padding);
        btnOpen.setText(StringRes.listAction);
        btnOpen.setIcon(DrawableUtils.createTintedDrawable(ResourceIds2.listActionIcon, AppNavigation.getAppState().getIndicatorStyle().getIconColor()));
        btnOpen.setBackgroundColor(0);
        btnOpen.setOnClickListener(v -> {
            this.dispatchFooterClick(v);
        });
        FrameLayout parent = new FrameLayout(context);
        parent.setClickable(true);
        parent.setOnLongClickListener(v -> {
            return consumeLongClick(v);
        });
        parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(btnOpen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return parent;
    }

    public final void dispatchFooterClick(View v) {
        // Read when the click happens, so a listener set on the list after the view was built is
        // still used.
        View.OnClickListener footerListener = this.getListView().onAddClickListener;
        if (footerListener != null) {
            footerListener.onClick(v);
        }
    }

    /**
     * Binds the entry at index into the row's inline QuoteRow; embeddedView must be non-null,
     * which getView ensures before calling.
     */
    public void bindEmbeddedView(RowHolder holder, int index) {
        Quote2 item = (Quote2) this.quoteList.get(index);
        QuoteRow row = holder.embeddedView;
        row.bindItem(item, this.getWorkspace());
        row.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a QuoteRow for the quote with minimum height rowHeight, lays out its cells from the
     * workspace and table layout at textScale, and has its click listener pass 14 and 15 to the
     * host's onColumnRangeChanged.
     */
    public QuoteRow createItemView(Quote2 quote) {
        QuoteRow row = new QuoteRow(this.host.getActivity(), quote, this.getListView(),
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onColumnRangeChanged((short) 14, (short) 15);
            }
        });
        row.setMinimumHeight(this.rowHeight);
        row.layoutCells(this.getWorkspace(), this.getTableLayout(), this.textScale, this.rowHeight);
        return row;
    }

    /**
     * Moving the selection to a different valid index removes the chart alert registered under the
     * old entry's currency string and clears that alert's listener. If the old entry is a
     * placeholder, the method returns before selectedPosition changes. The old and new rows are
     * then repainted; off-screen offsets give null from getChildAt, which applyRowBackground
     * ignores.
     */
    public void setSelectedPosition(int idx) {
        if (idx > -1) {
            if (this.selectedPosition > -1 && this.selectedPosition != idx) {
                Quote2 oldItem = (Quote2) this.quoteList.get(this.selectedPosition);
                String alertName = oldItem.getCurrency();
                if (oldItem.isDetached()) {
                    return;
                }
                ChartSeriesState alert = ChartStateRegistry.getInstance().findAlertByName(alertName);
                if (alert != null) {
                    alert.setListener(null);
                    ChartStateRegistry.getInstance().removeAlert(alert);
                }
            }
        }
        int previousIdx = this.selectedPosition;
        this.selectedPosition = idx;
        if (this.getListView() == null) {
            return;
        }
        int offset = this.getListView().getFirstVisiblePosition();
        this.applyRowBackground(idx, this.getListView().getChildAt(idx - offset));
        this.applyRowBackground(previousIdx, this.getListView().getChildAt(previousIdx - offset));
    }

    /**
     * Separators and ads require visible detail, allowed ad banners and table mode off, plus the
     * enabled flag of the network config's workspace settings when those exist.
     */
    public boolean shouldInsertSeparators() {
        boolean allow = !this.isDetailHidden() && this.tradingAllowed && !this.isTableLayoutActive();
        AnimationSequence adsFreq = AppEnvironment2.getInstance().getNetworkConfig().getWorkspaceSettings();
        if (adsFreq != null) {
            return allow && adsFreq.isEnabled();
        }
        return allow;
    }

    /**
     * The selected row gets the pressed colour and its footer the even colour. Other rows
     * alternate by position: position 4 takes the even colour and 3 the odd.
     */
    public void applyRowBackground(int position, View view) {
        if (view == null) {
            return;
        }
        if (position == this.selectedPosition) {
            view.setBackgroundColor(AppNavigation.getAppState().getIndicatorStyle().getPressedColor());
            if (((RowHolder)view.getTag()).footerView != null) {
                ((RowHolder)view.getTag()).footerView.setBackgroundColor(AppNavigation.getAppState().getEvenRowColor());
            }
        } else if (position % 2 == 0) {
            view.setBackgroundColor(AppNavigation.getAppState().getEvenRowColor());
        } else {
            view.setBackgroundColor(AppNavigation.getAppState().getOddRowColor());
        }
    }

    public void bindSymbolText(RowHolder holder, WorkspaceInstrument item) {
        String desc = this.getDisplayName(item);
        holder.priceView.setText(desc);
    }

    public void cancelRedraw() {
        this.getListView().removeCallbacks(this.refreshTask);
    }

    public void scheduleRedraw() {
        this.getListView().post(this.refreshTask);
    }

    public QuoteListFragment getHost() {
        return this.host;
    }

    /**
     * Changing mode re-measures the row height, and rebuilds the table layout between saving and
     * restoring the list state so the scroll position survives. Entering trade mode also posts a
     * forced rebind of all rows.
     */
    public void setTradeMode(boolean tradeMode) {
        this.tradeMode = tradeMode;
        this.measureRowHeight();
        if (this.host.listView.getAttachedAdapter() != null) {
            Parcelable state = this.getListView().onSaveInstanceState();
            this.host.resetTableLayout();
            this.getListView().onRestoreInstanceState(state);
            if (tradeMode) {
                this.uiHandler.post(() -> this.forceRedrawRows());
            }
        }
    }

    /** Wraps a row together with a footer button below it. */
    public View wrapWithFooter(View container, RowHolder holder) {
        LinearLayout layout = new LinearLayout(container.getContext());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(container);
        View footer = this.createEmptyView(container.getContext());
        layout.addView(footer);
        holder.footerView = footer;
        return layout;
    }

    /**
     * Detail columns are hidden while sorting is enabled, unless trade mode is on.
     */
    public boolean isDetailHidden() {
        return this.getHost().isSortingEnabled() && !this.tradeMode;
    }

    /**
     * Subscribes the entry with the trend tracker under the fixed name "Veldefen_General". Only
     * extended layouts with visible detail do this, and only for supported entries that have a
     * source while trend icons are enabled.
     */
    public final void requestTrendUpdate(Quote2 quote) {
        if (!this.extendedLayout || this.isDetailHidden() || this.trendTracker == null || quote == null) {
            return;
        }
        if (quote.getSource() == null) {
            return;
        }
        if (!this.trendTracker.isSupported(quote)) {
            return;
        }
        if (this.trendVisibility != 0) {
            return;
        }
        this.trendTracker.subscribe(quote.getBasicQuote().getFullKey(), "Veldefen_General", quote, this.getTradeSession());
    }

    /**
     * Reads the accent attribute through obtainStyledAttributes with a default of 0, and recycles
     * the TypedArray afterwards, as Android requires.
     */
    public final int getAccentColor() {
        TypedValue outValue = new TypedValue();
        int[] resid = new int[]{ResourceIds6.accentColor};
        TypedArray styledAttributes = this.getHost().getActivity().obtainStyledAttributes(outValue.data, resid);
        int c = styledAttributes.getColor(0, 0);
        styledAttributes.recycle();
        return c;
    }

    /**
     * Tag type expected on each QuoteRow; layoutTableRows reads its symbol to decide whether to
     * rebind.
     */
    public static class RowKey {
        public int position;
        public String symbol;

        public RowKey(int position, String symbol) {
            this.position = position;
            this.symbol = symbol;
        }
    }

    /**
     * Child views cached as the row's tag so binding does not repeat findViewById; any field may
     * be null, depending on the row layout, display mode and host.
     */
    public static class RowHolder {
        public View statusBar;
        public TextView priceView;
        public TextView nameView;
        public TextView secondaryView;
        public TextView timeView;
        public TextView badgeView;
        public ImageView alertIcon;
        public ImageView trendIcon;
        public QuoteRow embeddedView;
        public BuySellView3 buySellView;
        public View footerView;
    }

    /**
     * Arms on a touch over a price view's end icon and acts once on the next consumeTap.
     */
    public class StatusTouchListener implements View.OnTouchListener {
        public boolean armed;
        public String symbol;

        public StatusTouchListener() {
        }

        public boolean consumeTap() {
            // The flag is cleared before the message is shown, so each armed touch yields at most
            // one message.
            if (this.armed) {
                this.armed = false;
                TradingOrderUtils.showErrorMessage((BaseActivity) QuoteAdapter.this.host.getActivity(), this.symbol);
                return true;
            }
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            TextView priceView = (TextView)view;
            // The area from the right edge minus the total right padding is where the end compound
            // drawable sits. Returning false lets normal touch and click handling continue.
            if (motionEvent.getRawX() >= ((float)priceView.getRight() - priceView.getTotalPaddingRight())) {
                this.armed = true;
                this.symbol = ((InstrumentInfoStatus)priceView.getTag()).getMessage();
            }
            return false;
        }
    }

    /**
     * Posts the update to the given handler, so setTrendIcon runs on that handler's thread.
     */
    public final void dispatchTrendUpdate(Handler handler, String symbol, Trend trend, AnalysisDetail cached) {
        handler.post(() -> this.applyTrend(symbol, trend));
    }

    /**
     * Unlike refreshRowsNow, forces bindItem on every row in the window, whether its symbol
     * changed or not.
     */
    public final void forceRedrawRows() {
        this.layoutTableRows(0, true);
    }
}
