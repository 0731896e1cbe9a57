/*
 * Manages one main chart series and a list of overlay series drawn against it, and answers the
 * chart data and study events those series raise. Overlays are built in createSeries, which also
 * registers a per-instrument ChartSeriesState as a child of the host's session; the load, refresh
 * and event methods then look that state up by symbol to decide how many bars to request and
 * whether by count or by date window. The series list is guarded by its own monitor, and layout
 * recalculation by the object from syncLock.getValue(); where this class holds both, the syncLock
 * object is taken first. syncLock.release() is called once a load or study fill has landed.
 * getChartState casts chartHost, so the host must be a TradingChartView.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartDataListener;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.chart.NDChartField;
import com.veldefen.ui.chart.NDChartType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class ChartController implements ChartDataListener.ChartDataEventListener, StudyListener {
    /**
     * Optional receiver of analytics messages; publishOverlayChart sends nothing while it is null.
     */
    public AnalyticsEventListener listener;
    /**
     * Highest bar count requested so far for the main series; extendBars only ever raises it.
     */
    public int limit;
    public final MarketDataSource chartHost;
    /**
     * Its value object is the monitor for layout recalculation, and release() is called after data
     * loads or study fills complete.
     */
    public final ValueProvider2 syncLock;
    public final Sized settings;
    public AppServices dataSource;
    public final ChartStateRegistry config;
    /**
     * Raw list that in practice holds the SourcedSeries instances added by createSeries; every
     * access is synchronized on the list itself.
     */
    public final List series;
    public final ChartManager chartManager;
    /**
     * Passed to the async bar requests of the main series and of appendSeriesBars; the constructor
     * sets a no-op so it is never null.
     */
    public ChartCallback callback;

    public ChartController(MarketDataSource chartHost, TypedPair typedPair, AppServices dataSource, int limit, ValueProvider2 syncLock, Sized chartSettings) {
        // The requested limit is capped by the registry maximum, e.g. 5000 requested with a
        // maximum of 2000 stores 2000.
        this.limit = Math.min(limit, ChartStateRegistry.getInstance().getMaxValue());
        this.chartHost = chartHost;
        this.syncLock = syncLock;
        settings = chartSettings;
        this.dataSource = dataSource;
        config = ChartStateRegistry.getInstance();
        series = new ArrayList<ChartSeriesBase>();
        chartManager = new ChartManager(typedPair, chartHost, 0, dataSource, this);
        // Default no-op so requestMoreInterestAsync and requestMorePointsAsync always get a
        // callback.
        callback = new ChartCallback() {
            @Override
            public void onUpdate(boolean resize) {
            }
        };
    }

    public ChartLayout getStudy() {
        return chartManager.getChartData();
    }

    public int getBarCount() {
        return chartManager.getBarCountValue();
    }

    public ChartSeriesInstrument getInstrument() {
        return chartManager.getInstrument();
    }

    /**
     * The visible window the host stored in the chart state on its last draw.
     */
    public ChartViewport getViewport() {
        ChartSeriesState state = getChartState();
        // Before any session exists the viewport is all zeros rather than null.
        if (state == null) {
            return new ChartViewport(0, 0, 0);
        }
        return new ChartViewport(state.getBarTime(), state.getBarEnd(), state.getDepth());
    }

    /**
     * The load phase of the chart state; 0 before any load.
     */
    public int getState() {
        ChartSeriesState state = getChartState();
        return state == null ? 0 : state.phase;
    }

    /**
     * Removes the overlay and loads its instrument again with the new layout; appType (the
     * overlay's color) carries over to the new series.
     */
    public final void replaceSeries(ChartSeriesBase overlay, ChartSeriesDefinition seriesSettings, Integer appType, Executor executor) {
        // The instrument is read first because removeSeries releases the overlay before the reload
        // begins.
        ChartSeriesInstrument instrument = overlay.getInstrument();
        removeSeries(overlay);
        loadSeriesAsyncFor(instrument, seriesSettings, appType, executor);
    }

    /**
     * Releases the data of every overlay and of the main series (TickerWidget.pause).
     */
    public void stop() throws MarketDataException {
        synchronized (series) {
            for (int i = 0; i < series.size(); i++) {
                ((ChartSeriesBase) series.get(i)).releaseSeries();
            }
        }
        // The main series is released after all overlays, and outside the list lock.
        chartManager.releaseSeries();
    }

    public ChartManager getChartManager() {
        return chartManager;
    }

    public int getLimit() {
        return limit;
    }

    public List getSeriesCopy() {
        synchronized (series) {
            // An empty list yields the shared immutable empty list from Collections, so callers
            // must not add to the result; otherwise they get a snapshot they may change freely.
            if (series.size() > 0) {
                return new ArrayList<ChartSeriesBase>(series);
            }
        }
        return Collections.emptyList();
    }

    public void refreshAll() {
        // Nothing happens until the main series is ready; the overlays are released but stay in
        // the list, and the host is then disconnected.
        if (chartManager.isReady()) {
            synchronized (series) {
                for (int i = 0; i < series.size(); i++) {
                    SourcedSeries s = (SourcedSeries) series.get(i);
                    s.releaseSeries();
                }
            }
            chartHost.disconnect();
        }
    }

    public final int computeLoadCount(ChartSeriesState state, int minBars) {
        // Returns max(minBars, interval) when more bars should be loaded, else 0. The state must
        // be hidden; it must be unflagged or awaiting a reload; its index must be below the
        // registry limit unless the registry is loaded; and either it is neither ready for update
        // nor awaiting reload, or it still has data to fetch (flagged: step is not 1; unflagged:
        // not done). Example: minBars 50 and interval 200 returns 200.
        ChartStateRegistry alerts = ChartStateRegistry.getInstance();

        if (!state.isVisible()
                && (!state.isFlagged() || state.isNeedsReload())
                && (state.getIndex() < alerts.getLimit() || alerts.isLoaded())
                && (!state.isReadyForUpdate() && !state.isNeedsReload()
                    || (state.isFlagged() ? state.getStep() != 1 : !state.isDone()))) {
            int loadSize = Math.max(minBars, config.getInterval());
            return loadSize;
        }
        return 0;
    }

    public interface ChartCallback {
         void onUpdate(boolean resize);
    }

    public final int computeFetchSize(int requested, ChartSeriesState state) {
        // The count already held comes from the group index, capped by the registry limit, when no
        // reload is pending and a group index is set; otherwise it is the state's index.
        int nonLoadedCount = !state.isNeedsReload() && state.getGroupIndex() > 0 ? Math.min(config.getLimit(), state.getGroupIndex()) : state.getIndex();

        // At or past the registry maximum nothing more is fetched.
        if (nonLoadedCount >= config.getMaxValue()) {
            return 0;
        }

        int interval = config.getInterval();
        // Example: index 300, requested 500, interval 200 and maximum 1000 give 300 + 200 = 500,
        // or 501 when the state is ready for update and paused.
        int effectiveRequest = Math.min(requested, interval);
        int totalTarget = nonLoadedCount + effectiveRequest;

        totalTarget = Math.min(totalTarget, config.getMaxValue());

        int index = state.isReadyForUpdate() && state.isPaused() ?
                totalTarget + 1 : totalTarget;

        // A request larger than one interval is remembered as the pending count, but only if none
        // is pending yet, so it is not overwritten while earlier points are still outstanding.
        if ((state.isReadyForUpdate() || state.getGroupIndex() != 0)
                && state.getPendingCount() == 0 && requested > interval) {
            state.setPendingCount(requested);
        }

        return index;
    }

    public StudyListener asListener() {
        return this;
    }

    public final void loadSeriesSync(ChartSeriesInstrument instrument, ChartSeriesDefinition seriesSettings, Integer appType) throws MarketDataException {
        // createSeries already appended the series and registered its child state, so a failure
        // below must undo both through detachSeries.
        ChartSeriesBase base = createSeries(instrument, seriesSettings);

        try {
            StudyListener studyListener = asListener();
            ChartSeriesState childSession = getChartState().findByInstrument(instrument.getSymbol());
            // Depth is the child's own depth when it reaches the registry limit, otherwise the
            // limit itself, e.g. depth 100 with limit 300 builds 300.
            int depth = childSession.getDepth() >= ChartStateRegistry.getInstance().getLimit() ? childSession.getDepth() : (int) ChartStateRegistry.getInstance().getLimit();
            base.buildSeries(studyListener, depth, seriesSettings, appType);
        } catch (Exception e) {
            // The series is removed and released before the exception is passed on to the caller.
            detachSeries(base);
            throw e;
        }
    }

    public final void loadSeriesAsync(ChartSeriesBase base, ChartSeriesDefinition chartSeriesDefinition, Integer appType, Executor executor) {
        StudyListener mainListener = asListener();
        // Unlike loadSeriesSync, the child depth is used as stored, with no registry-limit floor,
        // and the series is taken as given rather than created here.
        int depth = getChartState().findByInstrument(base.getInstrument().getSymbol()).getDepth();
        new OverlayInstrumentTask2(base, mainListener, depth, chartSeriesDefinition, appType) {
            @Override
            public void onFailure(Exception e, ChartSeriesBase base) {
                // The series is dropped only when the task reports an actual exception.
                if (e != null) {
                    removeSeriesOf(ChartController.this, base);
                }
            }
        }.start(executor);
    }

    public void publishOverlayChart(ChartSeriesInstrument instrument, ChartSeriesDefinition seriesSettings, NDChartField fallbackField) {
        HashMap payload = new HashMap();
        // Instruments are encoded as symbol and provider joined by a vertical bar.
        payload.put("overlay_intrument", instrument.getSymbol() + "|" + instrument.getProvider());
        // A given fallback field wins over the instrument's own chart field.
        if (fallbackField != null) {
            payload.put("overlay_chart_field", fieldName(fallbackField));
        } else {
            payload.put("overlay_chart_field", fieldName(instrument.getChartField()));
        }
        payload.put("base_instrument", chartManager.getInstrument().getSymbol() + "|" + chartManager.getInstrument().getProvider());
        // The timescale is the main series' price calculation index written as a decimal string.
        payload.put("timescale", Integer.toString(chartManager.getPriceCalcs().getIndex()));
        payload.put("overlay_chart_type", chartTypeName(seriesSettings.getChartType()));
        payload.put("instrument_name", chartManager.getInstrument().getName());
        AnalyticsEventListener func = listener;
        if (func != null) {
            func.onMessage("overlay_chart", payload);
        }
    }

    public final String fieldName(NDChartField chartField) {
        // Fields other than LAST, BID and ASK map to an empty string.
        switch (chartField) {

            case LAST:
                return "Last";
            case BID:
                return "Bid";
            case ASK:
                return "Ask";
            default:
                return "";
        }
    }

    public static String chartTypeName(NDChartType chartType) {
        // Chart types without a label map to an empty string.
        switch (chartType) {
            case OHLC:
                return "OHLC Chart";
            case LINE_CHART:
                return "Line Chart";
            case LINE_DOT:
                return "Line Dot";
            case CANDLE_STICK:
                return "Candle Stick";
            case HLC:
                return "HLC";
            case HEIKIN_ASHI:
                return "Heikin-Ashi";
            default:
                return "";
        }
    }

    public final void loadSeriesAsyncFor(ChartSeriesInstrument instrument, ChartSeriesDefinition seriesSettings, Integer appType, Executor executor) {
        StudyListener mainListener = asListener();
        // Unlike loadSeriesAsync, this creates and registers the overlay first, so the child state
        // lookup below has an entry.
        ChartSeriesBase newSeries = createSeries(instrument, seriesSettings);
        int depth = getChartState().findByInstrument(newSeries.getInstrument().getSymbol()).getDepth();
        new OverlayInstrumentTask(newSeries, mainListener, depth, seriesSettings, appType) {
            @Override
            public void onError(Exception e, ChartSeriesBase base) {
                if (e != null) {
                    removeSeriesOf(ChartController.this, base);
                }
            }
        }.start(executor);
    }

    // createSeries: builds a SourcedSeries for the given instrument, picks the overlay field
    // from the instrument's symbol suffix, appends it to the managed series list,
    // and registers the series state before returning it.
    public final SourcedSeries createSeries(ChartSeriesInstrument instrument, ChartSeriesDefinition seriesSettings) {
        String symbol = instrument.getSymbol();
        NDChartField baseField = instrument.getChartField();

        NDChartField field = baseField;
        // A symbol ending in ^A selects ASK; ^B or ^L selects BID; any other symbol keeps the
        // instrument's field.
        if (symbol.endsWith("^A")) {
            field = NDChartField.ASK;
        }
        if (symbol.endsWith("^B")) {
            field = NDChartField.BID;
        }

        if (symbol.endsWith("^L")) {
            field = NDChartField.BID;
        }

        publishOverlayChart(instrument, seriesSettings, field);

        // Suffixed ask, bid and ^L series start with 0 default bars; plain overlays take the size
        // from the chart settings.
        int bars = 0;
        int defaultBars = settings.size();
        // The overlay pairs its own instrument with the second element of the main series' source
        // model.
        TypedPair pair = new TypedPair(instrument, chartManager.getSourceModel().getSecond());

        if (!symbol.endsWith("^A") && !symbol.endsWith("^B") && !symbol.endsWith("^L")) {
            bars = defaultBars;
        }

        ChartManager manager = chartManager;
        SourcedSeries newSeries = new SourcedSeries(manager, pair, (TradingChartView) chartHost, bars, dataSource, this);

        // The series is appended and its child state registered within one list lock, before the
        // caller reads that state.
        synchronized (series) {
            series.add(newSeries);
            registerSeriesData(instrument);
            return newSeries;
        }
    }

    public final void registerSeriesData(ChartSeriesInstrument instrument) {
        // Existing child state is kept as is, so registering the same symbol twice is harmless.
        ChartSeriesState childSession = getChartState().findByInstrument(instrument.getSymbol());
        if (childSession != null) {
            return;
        }
        Double cacheLimit = chartManager.getCacheStore().getTimeLimit();
        // The session listener's onFinish runs before a new child state is attached.
        getChartState().getListener().onFinish();
        // The child state takes the parent's listener, time range, depth and level.
        childSession = new ChartSeriesState();
        childSession.setParent(getChartState());
        childSession.setListener(getChartState().getListener());
        childSession.setEndTime(getChartState().getBarTime());
        childSession.setDuration(getChartState().getBarEnd());
        childSession.setDepth(getChartState().getDepth() > 0 ? getChartState().getDepth() : (int) config.getLimit());
        childSession.setInstrument(instrument);
        childSession.setLevel(getChartState().getLevel());

        // A reload is needed when the parent already needs one, or when a cache time limit exists,
        // the parent bar end is positive and the limit exceeds it; e.g. limit 5000 with bar end
        // 4000 needs a reload, limit 3000 does not.
        boolean needsReload = !getChartState().isNeedsReload()
                && (cacheLimit == null || getChartState().getBarEnd() <= 0 || cacheLimit.longValue() <= getChartState().getBarEnd())
                ? false : true;
        childSession.setNeedsReload(needsReload);
        if (needsReload) {
            // In reload mode each time falls back to the parent's stored start, elapsed or bar
            // time when the parent's bar time or bar end is 0, and the end time set earlier is
            // replaced.
            childSession.setStartTime(getChartState().getBarTime() == 0 ? getChartState().getStartTime() : getChartState().getBarTime());
            childSession.setElapsed(getChartState().getBarEnd() == 0 ? getChartState().getElapsed() : getChartState().getBarEnd());
            childSession.setEndTime(getChartState().getBarEnd() == 0 ? getChartState().getBarTime() : getChartState().getBarEnd());
            childSession.setVisible(true);
        }
        getChartState().addChild(childSession);
    }

    public boolean removeSeries(ChartSeriesBase baseSeries) {
        Integer type = null;
        synchronized (series) {
            // Series are matched by identity, not by equality.
            for (int i = 0; i < series.size(); i++) {
                SourcedSeries src = (SourcedSeries) series.get(i);
                if (src == baseSeries) {
                    // A failing release is printed and ignored so the series still leaves the
                    // list.
                    try {
                        src.releaseSeries();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    series.remove(i);
                    type = baseSeries.getDefaultBars();
                    break;
                }
            }
        }

        // The host is told only after the list lock is released, and only when the series was
        // found.
        if (type != null) {
            chartHost.onStudyRemoved(baseSeries.getDefaultBars());
            return true;
        }
        return false;
    }


    public boolean removeAskSeries() {
        // The ask overlay is the one whose tag equals the main tag plus ^A; the loop ends at the
        // first match.
        String targetSymbol = chartManager.getPriceCalcs().getTag() + "^A";
        SourcedSeries target = null;

        synchronized (series) {
            for (int i = 0; i < series.size() && target == null; i++) {
                SourcedSeries current = (SourcedSeries) series.get(i);
                String currentSymbol = current.getPriceCalcs().getTag();
                if (currentSymbol.equals(targetSymbol)) {
                    try {
                        ((SourcedSeries) series.get(i)).releaseSeries();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    series.remove(i);
                    target = current;
                }
            }
        }

        if (target != null) {
            chartHost.onStudyRemoved(target.getDefaultBars());
            return true;
        }
        return false;
    }

    public boolean removeBidSeries() {
        // Same as removeAskSeries, for the tag with the ^B suffix.
        String targetSymbol = chartManager.getPriceCalcs().getTag() + "^B";
        SourcedSeries target = null;

        synchronized (series) {
            for (int i = 0; i < series.size() && target == null; i++) {
                SourcedSeries current = (SourcedSeries) series.get(i);
                String currentSymbol = current.getPriceCalcs().getTag();
                if (currentSymbol.equals(targetSymbol)) {
                    try {
                        ((SourcedSeries) series.get(i)).releaseSeries();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    series.remove(i);
                    target = current;
                }
            }
        }

        if (target != null) {
            chartHost.onStudyRemoved(target.getDefaultBars());
            return true;
        }
        return false;
    }

    /**
     * Static entry point used by the anonymous async tasks in the load methods.
     */
    public static boolean removeSeriesOf(ChartController chartController, ChartSeriesBase series) {
        return chartController.detachSeries(series);
    }

    // detachSeries: removes the given series from the managed list and releases its market data.
    // Returns true if the series was found, false otherwise.
    public final boolean detachSeries(ChartSeriesBase target) {
        synchronized (series) {
            for (int i = 0; i < series.size(); i++) {
                ChartSeriesBase candidate = (ChartSeriesBase) series.get(i);
                if (candidate == target) {
                    // Unlike removeSeries, the series is removed before release and the host is
                    // not notified.
                    series.remove(i);
                    try {
                        target.releaseSeries();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    public ChartSeriesBase findAskSeries() {
        String suffix = "^A";

        synchronized (series) {
            for (int i = 0; i < series.size(); i++) {
                ChartSeriesBase base = (ChartSeriesBase) series.get(i);
                String symbol = base.getPriceCalcs().getTag();
                // Returns the first overlay whose tag is the main tag plus ^A, or null when none
                // matches.
                if (symbol.equals(chartManager.getPriceCalcs().getTag() + suffix)) {
                    return base;
                }
            }
            return null;
        }
    }

    public ChartSeriesBase findBidSeries() {
        String suffix = "^B";

        synchronized (series) {
            for (int i = 0; i < series.size(); i++) {
                ChartSeriesBase base = (ChartSeriesBase) series.get(i);
                String symbol = base.getPriceCalcs().getTag();
                // Returns the first overlay whose tag is the main tag plus ^B, or null when none
                // matches.
                if (symbol.equals(chartManager.getPriceCalcs().getTag() + suffix)) {
                    return base;
                }
            }
            return null;
        }
    }

    public ChartSeriesBase findSeriesByKey(AbstractSeriesChartPainter renderer) {
        synchronized (series) {
            for (int i = 0; i < series.size(); i++) {
                ChartSeriesBase current = (ChartSeriesBase) series.get(i);
                // Painters are compared by identity.
                if (current.getChartData().getPainter() == renderer) {
                    return current;
                }
            }
            return null;
        }
    }

    @Override
    public final void beforeChartDataIncreased(ChartInterest event) {
    }

    @Override
    public final void onChartDataNotAvailable(ChartInterest event) {
        // The state is looked up by the event's symbol, so this handles the main series and
        // overlays alike.
        ChartSeriesState state = getChartState().findByInstrument(event.getChartData().getSymbol());

        // Reads as (unflagged and ready for update) or awaiting reload: the state is hidden,
        // marked done and its selection listeners told.
        if (!state.isFlagged() && state.isReadyForUpdate() || state.isNeedsReload()) {
            state.setVisible(false);
            state.setDone(true);
            state.notifySelectionChanged(false);
        }

        // A flagged state is moved to step 1, which refreshSeriesWindow and appendNewBars treat as
        // having nothing more to load.
        if (state.isFlagged()) {
            state.setStep(1);
            state.notifyRefresh();
        }

        if (chartManager.getChartData() == null) {
            return;
        }

        // Only for the main series: the sync lock is released and the host paused, and a reloading
        // session that is not opened also stops the view's loading.
        if (matchesChartData(event)) {
            syncLock.release();
            chartHost.setPaused(true);
            if (state.isNeedsReload() && !state.isOpened()) {
                MarketDataSource host = chartHost;
                if (host instanceof TradingChartView) {
                    TradingChartView view = (TradingChartView) host;
                    view.stopLoading();
                }
            }
        }
    }

    public final boolean matchesChartData(ChartInterest event) {
        return chartManager.isCurrentSeries(event);
    }

    @Override
    public void onChartDataRebuild(ChartInterest event) {
        ChartSeriesState state = getChartState();
        if (state == null) {
            return;
        }

        ChartLayout layout = chartManager.getChartData();
        if (layout == null) {
            return;
        }

        // For the main series a visible state means the rebuild is skipped entirely.
        if (matchesChartData(event)) {
            if (state.isVisible()) {
                return;
            }

            MarketDataSource host = chartHost;
            if (host instanceof TradingChartView) {
                TradingChartView view = (TradingChartView) host;
                // Series are requested again only when the state is done, not loaded, opened,
                // unflagged, unlocked and spans a positive time range.
                if (state.isDone() && !state.isLoaded() && state.isOpened() && !state.isFlagged() && !state.isLocked()) {
                    if (state.getEndTime() > state.getStartTime()) {
                        view.requestSeries();
                    }
                }
                // Loading starts when the state counter equals the registry mode, along with the
                // opened, unflagged, not hidden and positive-range conditions.
                if (state.isOpened() && !state.isFlagged() && state.getCounter() == ChartStateRegistry.getInstance().getMode() && state.getEndTime() > state.getStartTime() && !state.isHidden()) {
                    TradingChartView host2 = (TradingChartView) chartHost;
                    host2.startLoading();
                }
            }
            state.resetCounter();
            applyChartUpdate(layout, state);
        } else {
            ChartSeriesBase series = findSeriesFor(event);
            if (series != null) {
                ChartSeriesState childSession = getChartState().findByInstrument(series.getInstrument().getSymbol());
                // An overlay is skipped when it has no state, or when it is visible with an index
                // other than the registry limit.
                if (childSession == null || (childSession.getIndex() != ChartStateRegistry.getInstance().getLimit() && childSession.isVisible())) {
                    return;
                }
                childSession.resetCounter();
                ChartLayout layout1 = series.getChartData();
                if (layout1 != null) {
                    Map dataMap = series.getDataMap();
                    synchronized (syncLock.getValue()) {
                        // The overlay is recalculated against the main series' time values so its
                        // bars line up with the main bars.
                        layout1.recalculate(layout.getPriceSeries().getValues(), dataMap);
                        PriceSeries priceSeries = layout1.getPriceSeries();
                        double times[] = priceSeries.getValues();
                        if (childSession.isNeedsReload() && times.length > 0) {
                            // Unflagged reloads raise the end time to the first bar time, e.g. end
                            // 1000 with first bar 1500 becomes 1500; flagged reloads lower the
                            // duration to the last bar time. Both record the new bar count.
                            if (!state.isFlagged() && childSession.getEndTime() < times[0]) {
                                childSession.setEndTime((long) times[0]);
                                childSession.setRoundAndIndex(childSession.getRound(), priceSeries.size());
                            } else if (state.isFlagged() && childSession.getDuration() > times[times.length - 1]) {
                                childSession.setDuration((long) times[times.length - 1]);
                                childSession.setRoundAndIndex(childSession.getRound(), priceSeries.size());
                            }
                        }
                        chartHost.connect();
                        childSession.notifySelectionChanged(false);
                    }
                }
            }
        }
    }

    public void fireCurrentMarker() {
        // Taking the request clears it from the holder; the host receives its point count.
        VolumeChartHolder holder = chartManager.getRequestHolder().takeRequest();
        if (holder != null) {
            chartHost.onStudyRemoved(holder.getPointCount());
        }
    }

    public void updateSeriesBars(ChartSeriesBase target, ChartSeriesState state, int extra) {
        synchronized (syncLock.getValue()) {
            // computeFetchSize may also record a pending count on the state; nothing is requested
            // when it returns 0.
            int count = computeFetchSize(extra, state);
            if (count > 0) {
                target.requestMorePointsAsync(count, null);
            }
        }
    }

    public VolumeChartHolder getActiveMarker() {

        return chartManager.getRequestHolder().getRequest();
    }

    public void appendSeriesBars(ChartSeriesBase target, ChartSeriesState state, int count) {
        synchronized (syncLock.getValue()) {
            Date anchor = new Date();
            ChartWindow window;
            // Flagged states request bars forward from their duration, or from the elapsed time
            // when duration is 0; others request bars ending at their end time. The count is
            // narrowed to short, so values above 32767 wrap.
            if (state.isFlagged()) {
                anchor.setTime(state.getDuration() != 0 ? state.getDuration() : state.getElapsed());
                window = new ChartWindowBarsFromDate(anchor, true, (short) count);
            } else {
                anchor.setTime(state.getEndTime());
                window = new BarsToDateWindow((short) count, anchor, true);
            }
            target.requestMoreInterestAsync(window, callback);
        }
    }

    public final void applyBars(boolean isUpdate, ChartSeriesBase series, double syncWithTime) {
        // A missing series or a series without a layout is ignored.
        if (series == null) {
            return;
        }

        ChartLayout layout = series.getChartData();
        if (layout == null) {
            return;
        }
        Map settingsMap = layout.getLastValues();
        ChartData data = series.getDataSet();
        double closes = data.getCloses().value();
        double timeStamp;

        // A non-zero syncWithTime replaces the series' own timestamp so an overlay's last bar is
        // stamped with the main bar's time, e.g. 1700 from the main series stamps 1700.
        if (syncWithTime == 0) {
            timeStamp = data.getTimeStamps().value();
        } else {
            timeStamp = syncWithTime;
        }
        double lows = data.getLows().value();
        double volume = data.getVolumes().value();

        double highs = data.getHighs().value();
        double opens = data.getOpens().value();
        // The last bar update and the host subscription change run together under the sync lock.
        synchronized (syncLock.getValue()) {

            layout.updateLastBar(isUpdate, opens, highs, lows, closes, timeStamp, volume, settingsMap);
            chartHost.setSubscribed(isUpdate, data);
        }

    }

    /**
     * Called from handleChartData while the sync lock is held, with the main series' latest
     * timestamp.
     */
    public final void updateAllSeries(double syncWithLayout) {
        synchronized (series) {
            for (int i = 0; i < series.size(); i++) {
                SourcedSeries s = (SourcedSeries) series.get(i);
                s.getDataSet().getTimeStamps();
                applyBars(true, s, syncWithLayout);
            }
        }
    }

    public final void applyChartDataNoSeries(boolean isUpdate, ChartInterest event) {
        applyBars(isUpdate, findSeriesFor(event), 0);
    }

    public final void handleChartData(boolean isUpdate, ChartInterest event) {
        ChartLayout layout = chartManager.getChartData();
        if (layout == null) {
            return;
        }

        if (matchesChartData(event)) {
            // Each condition's series map is captured before the sync lock is taken, then paired
            // by index with its condition below.
            List symbols = chartHost.getSymbols();
            List tickStates = new ArrayList(symbols.size());

            for (int i = 0; i < symbols.size(); i++) {
                ConditionNode condition = (ConditionNode) symbols.get(i);
                tickStates.add(condition.buildSeriesMap());
            }

            Map settingsMap = layout.getLastValues();
            ChartData data = chartManager.getDataSet();
            VolumeChartHolder holder = chartManager.getRequestHolder().getRequest();
            double closes = data.getCloses().value();
            double timeStamp = data.getTimeStamps().value();

            double lows = data.getLows().value();
            double volume = data.getVolumes().value();
            double highs = data.getHighs().value();
            double opens = data.getOpens().value();

            synchronized (syncLock.getValue()) {
                // A NaN volume is passed as 0 both to the layout and to the pending volume holder.
                layout.updateLastBar(isUpdate, opens, highs, lows, closes, timeStamp, Double.isNaN(volume) ? 0 : volume, settingsMap);
                if (holder != null) {
                    holder.updateLastVolume(isUpdate, Double.isNaN(volume) ? 0 : volume);
                }
                for (int i = 0; i < symbols.size(); i++) {
                    ConditionNode condition = (ConditionNode) symbols.get(i);
                    Map map = (Map) tickStates.get(i);
                    condition.drawRange(isUpdate, map, opens, highs, lows, closes);
                }
                chartHost.setSubscribed(isUpdate, data);
                // Only increases (from afterChartDataIncreased) also push the latest bars of every
                // overlay, aligned to the main timestamp.
                if (isUpdate) {
                    updateAllSeries(timeStamp);
                }
            }

        } else if (!isUpdate) {
            applyChartDataNoSeries(isUpdate, event);
        }
    }

    @Override
    public final void afterChartDataUpdated(ChartInterest event) {
        handleChartData(false, event);
    }

    public void refreshData() throws MarketDataException {
        // Nothing reloads unless the manager accepts the registry limit as a change.
        if (chartManager.updateLimit(ChartStateRegistry.getInstance().getLimit())) {
            synchronized (series) {
                for (int i = 0; i < series.size(); i++) {
                    SourcedSeries s = (SourcedSeries) series.get(i);
                    // Each overlay reloads to the registry limit; registration adds state only for
                    // symbols that lack it.
                    s.loadSeries(ChartStateRegistry.getInstance().getLimit());
                    registerSeriesData(s.getInstrument());
                }
            }
            chartHost.refresh();
        }
    }

    public void refreshSeriesWindow(ChartSeriesBase target, int extra) {
        ChartSeriesState state;
        synchronized (syncLock.getValue()) {
            state = getChartState().findByInstrument(target.getInstrument().getSymbol());
            if (state == null) {
                return;
            }

            // A flagged state proceeds only while it awaits a reload and is not yet at step 1.
            if (!state.isNeedsReload() && state.isFlagged()
                    || state.isNeedsReload() && state.isFlagged() && state.getStep() == 1) {
                return;
            }

            if (state.isFlagged()) {
                // A flagged state stops once its duration reaches the main bar end; an unflagged
                // one stops when done or when its end time is not after the main bar time, e.g.
                // end 900 against bar time 1000 loads nothing.
                long current = getChartState().getBarEnd();
                if (state.getStep() == 1 || state.getDuration() >= current) {
                    return;
                }
            } else {
                long current = getChartState().getBarTime();
                if (state.isDone() || state.getEndTime() <= current) {
                    return;
                }
            }

            int count = computeLoadCount(state, extra);
            if (count > 0) {
                // Reloading states fetch by date window, others by bar count.
                if (state.isNeedsReload()) {
                    appendSeriesBars(target, state, count);
                } else {
                    updateSeriesBars(target, state, count);
                }
            }
        }
    }

    public void resetSeries(ChartSeriesBase series) throws MarketDataException {
        synchronized (syncLock.getValue()) {
            ChartSeriesState state = getChartState().findByInstrument(series.getInstrument().getSymbol());
            // Points are loaded up to the group index, which is then cleared so later fetch sizes
            // fall back to the state's index.
            series.loadPoints(state.getGroupIndex());
            state.setGroupIndex(0);
        }
    }

    public void reapplyInstrument() throws MarketDataException {

        synchronized (syncLock.getValue()) {
            // The main series and each overlay load up to their own group index; unlike
            // resetSeries, the indices are left as they are.
            chartManager.loadPoints(getChartState().getGroupIndex());

            synchronized (series) {
                for (int i = 0; i < series.size(); i++) {

                    SourcedSeries source = (SourcedSeries) series.get(i);
                    int indexToApply = getChartState().findByInstrument(source.getInstrument().getSymbol()).getGroupIndex();
                    source.loadPoints(indexToApply);
                }
            }
        }
    }

    public void appendNewBars(int extra) {
        synchronized (syncLock.getValue()) {
            ChartSeriesState state = getChartState();

            // The main series stops when flagged at step 1, or when unflagged and done.
            if (state.isFlagged() && state.getStep() == 1
                    || !state.isFlagged() && state.isDone()) {
                return;
            }

            Date date = new Date();
            ChartWindow window;
            // Same window choice as appendSeriesBars, applied to the main series with the shared
            // callback.
            if (state.isFlagged()) {
                date.setTime(state.getDuration() != 0 ? state.getDuration() : state.getElapsed());
                window = new ChartWindowBarsFromDate(date, true, (short) extra);
            } else {
                date.setTime(state.getEndTime());
                window = new BarsToDateWindow((short) extra, date, true);
            }
            chartManager.requestMoreInterestAsync(window, callback);
        }
    }

    public final ChartSeriesState getChartState() {
        // The cast throws ClassCastException if the host is not a TradingChartView.
        return ((TradingChartView) chartHost).getSession();
    }

    public List getSeriesForIndex(Integer id) {
        List group = new ArrayList();
        synchronized (series) {
            // A null id returns a copy of every series; otherwise only series whose renderer tick
            // count equals the id, skipping those without a layout.
            if (id == null) {
                group.addAll(series);
                return group;
            }
            for (ChartSeriesBase s : (List<ChartSeriesBase>) series) {
                ChartLayout chartData = s.getChartData();
                if (chartData != null && chartData.getRenderer().getTickCount() == id.intValue()) {
                    group.add(s);
                }
            }
        }
        return group;
    }

    public void refreshWithTrigger(ChartOptions append) {

        PendingRequestHolder pendingRequest = this.chartManager.getRequestHolder();
        // The new request is sized by the network session's size.
        VolumeChartHolder pending = pendingRequest.newRequest(dataSource.getNetwork().getSession().size(), append);
        int count = this.chartManager.getBarCountValue();
        if (count > 0) {
            // The data copy is taken outside the sync lock; only the volume update runs under it.
            Map allData = this.chartManager.getDataSet().getDataCopy();
            int attached;

            synchronized (syncLock.getValue()) {
                attached = pending.updateVolumes(count, allData);
            }

            // If no volumes were attached the request is released, if it is still the current one;
            // with no main bars at all it is cancelled.
            if (attached > 0) {
                this.chartHost.onSeriesAdded(pending.getChart());
            } else {
                pendingRequest.releaseIfCurrent(pending);
            }
        } else {
            pendingRequest.markCancelled();
        }
    }

    public void extendOrRefill(int points) {
        ChartSeriesState state = getChartState();

        // Main-series counterpart of refreshSeriesWindow, without the time-range checks.
        int requested = computeLoadCount(state, points);
        if (requested > 0) {
            if (state.isNeedsReload()) {
                appendNewBars(requested);
            } else {
                extendBars(requested);
            }
        }
    }

    public void extendBars(int newLimit) {
        synchronized (syncLock.getValue()) {
            ChartSeriesState state = getChartState();
            int nextEnd = computeFetchSize(newLimit, state);
            // The limit only grows: with limit 500, a fetch size of 700 sets 700 and requests it,
            // while 400 does nothing.
            if (nextEnd > 0 && nextEnd > limit) {
                limit = nextEnd;
                chartManager.requestMorePointsAsync(nextEnd, callback);
            }
        }
    }

    public final void prependBars(ChartSeriesDefinition settings) throws MarketDataException {
        StudyListener listener = asListener();
        // Builds by bar count with at least the registry limit, e.g. limit 200 and registry 300
        // builds 300.
        int effectiveLimit = Math.max(limit, ChartStateRegistry.getInstance().getLimit());
        ChartLayout updated = chartManager.buildSeries(listener, effectiveLimit, settings, null);
        int count = updated.getPriceSeries().size();
        if (count > 0) {
            // bars already held come at once, with no rebuild to record their count as the load phase
            double[] values = updated.getPriceSeries().getValues();
            getChartState().update(count, (long) values[0], (long) values[values.length - 1]);
            syncLock.release();
            chartHost.connect();
        }
    }

    public final void extendChartBars(ChartSeriesDefinition settings) throws MarketDataException {
        StudyListener listener = asListener();
        int effectiveLimit = Math.max(limit, ChartStateRegistry.getInstance().getLimit());
        // Same as prependBars but builds by date interest, used while a reload is pending.
        ChartLayout updated = chartManager.buildInterestSeries(listener, effectiveLimit, settings, null);
        int count = updated.getPriceSeries().size();
        if (count > 0) {
            double[] values = updated.getPriceSeries().getValues();
            getChartState().update(count, (long) values[0], (long) values[values.length - 1]);
            syncLock.release();
            chartHost.connect();
        }
    }

    /**
     * Builds the main series with the given definition: by date window while the chart state
     * needs a reload, otherwise by bar count (the rule refreshSeriesWindow follows).
     */
    public final void setLayout(ChartSeriesDefinition settings) throws MarketDataException {
        if (getChartState().isNeedsReload()) {
            extendChartBars(settings);
        } else {
            prependBars(settings);
        }
    }

    public void setListener(AnalyticsEventListener listener) {
        this.listener = listener;
    }

    public final void applyChartUpdate(ChartLayout layout, ChartSeriesState session) {
        // The data copy and request holder are read before the sync lock is taken.
        Map allData = chartManager.getDataSet().getDataCopy();
        int volumeLoaded = 0;
        PendingRequestHolder holder = chartManager.getRequestHolder();
        VolumeChartHolder chartHolder;
        chartHolder = holder.getRequest();
        int appliedCount;

        synchronized (syncLock.getValue()) {
            layout.recalculate(null, allData);
            PriceSeries priceSeries = layout.getPriceSeries();
            appliedCount = priceSeries.size();
            double[] values = priceSeries.getValues();
            // For an unflagged reload the end time follows the first bar time whenever they
            // differ, and the bar count is recorded with it.
            if (session.isNeedsReload() && !session.isFlagged() && values.length > 0 && session.getEndTime() != values[0]) {
                session.setEndTime((long) values[0]);
                session.setRoundAndIndex(session.getRound(), appliedCount);
            }
            if (values.length > 0) {
                // the load brought bars: their count is the load phase, 0 until one does, which the chart reads
                session.update(appliedCount, (long) values[0], (long) values[values.length - 1]);
            }

            synchronized (series) {
                for (int i = 0; i < series.size(); i++) {
                    SourcedSeries sourced = (SourcedSeries) series.get(i);
                    ChartLayout render = sourced.getChartData();
                    if (render != null) {
                        // Overlays are recalculated against the fresh main time values within the
                        // same lock.
                        render.recalculate(values, sourced.getDataMap());
                    }
                }
            }
            if (appliedCount > 0 && chartHolder != null) {

                volumeLoaded = chartHolder.updateVolumes(appliedCount, allData);
            }
            chartHost.connect();
            session.notifySelectionChanged(false);
        }

        // With no bars or no pending request there is nothing more to report.
        if (appliedCount <= 0 || chartHolder == null) {
            return;
        }

        if (volumeLoaded > 0) {
            // The host is told about the chart only when consumeFlag returns true; with no volumes
            // loaded the request is released if still current.
            Boolean completed = holder.consumeFlag(chartHolder);
            if (completed != null && completed) {
                chartHost.onSeriesAdded(chartHolder.getChart());
            }
            return;
        }

        holder.releaseIfCurrent(chartHolder);
    }

    @Override
    public final void afterChartDataIncreased(ChartInterest event) {
        handleChartData(true, event);
    }

    @Override
    public void onStudyUpdated(InterestSubscription evt) {
        ChartLayout layout = chartManager.getChartData();
        if (layout == null) {
            return;
        }
        // Only subscriptions used by the main layout release the sync lock.
        if (layout.usesSubscription(evt)) {
            syncLock.release();
        }
    }

    public final SourcedSeries findSeriesFor(ChartInterest event) {
        synchronized (series) {
            // Returns the first overlay that claims the event, or null.
            for (int i = 0; i < series.size(); i++) {
                SourcedSeries source = (SourcedSeries) series.get(i);
                if (source.isCurrentSeries(event)) {
                    return source;
                }
            }
        }

        return null;
    }

    public final SourcedSeries findSeriesByEvent(InterestSubscription event) {

        synchronized (series) {

            // Returns the first overlay holding a series for the subscription, or null.
            for (int i = 0; i < series.size(); i++) {

                SourcedSeries source = (SourcedSeries) series.get(i);
                if (source.hasSeriesFor(event)) {
                    return source;
                }
            }
        }

        return null;
    }

    @Override
    public final void onStudyAdded(InterestSubscription event) {
        // Nothing is filled while the main series' state is visible.
        if (getChartState().findByInstrument(chartManager.getInstrument().getSymbol()).isVisible()) {
            return;
        }

        ChartLayout layout = chartManager.getChartData();
        if (layout == null) {
            return;
        }

        if (layout.usesSubscription(event)) {
            Map state = layout.getOutputData();
            Map dataMap = layout.getInputData();
            List dataArg = new ArrayList();
            List dataMapArg = new ArrayList();
            List stateArg = new ArrayList();

            // Overlay layouts and their data maps are collected under the list lock, then filled
            // under the sync lock, so the two locks are never held together here.
            synchronized (series) {
                for (int i = 0; i < series.size(); i++) {
                    SourcedSeries source = (SourcedSeries) series.get(i);
                    ChartLayout layout1 = source.getChartData();
                    if (layout1 == null) {
                        continue;
                    }
                    dataArg.add(source);
                    dataMapArg.add(layout1.getInputData());
                    stateArg.add(layout1.getOutputData());
                }
            }

            synchronized (syncLock.getValue()) {
                // The main layout fills first; overlays then fill against its time values.
                layout.fillSeries(null, dataMap, state);
                PriceSeries anchor = layout.getPriceSeries();
                double times[] = anchor.getValues();

                for (int i = 0; i < dataArg.size(); i++) {
                    SourcedSeries source = (SourcedSeries) dataArg.get(i);
                    Map arg1 = (Map) stateArg.get(i);
                    Map cacheMap = (Map) dataMapArg.get(i);
                    ChartLayout localLayout = source.getChartData();
                    localLayout.fillSeries(times, cacheMap, arg1);
                }
            }

            syncLock.release();
        } else {
            SourcedSeries match = findSeriesByEvent(event);
            if (match == null) {
                // A subscription no overlay owns becomes a host condition; a null condition means
                // it is dropped.
                ConditionNode condition = chartHost.createSubscription(event);
                if (condition == null) {
                    return;
                }

                InterestSubscription subscription = condition.getSubscription();
                Map arg = subscription.getDataSnapshot();
                Map dataMap = subscription.getMarket().getChartData().getDataCopy();
                int timesLength = subscription.getMarket().getTimeStamps().length();

                synchronized (syncLock.getValue()) {
                    condition.updateSeries(timesLength, dataMap, arg);
                    // The host connects only once the subscription's data length matches the main
                    // bar count.
                    if (timesLength == chartManager.getBarCountValue()) {
                        chartHost.connect();
                    }
                }
                return;
            }

            ChartSeriesState session = getChartState().findByInstrument(match.getInstrument().getSymbol());
            // An overlay with no state or a visible one is not filled.
            if (session == null || session.isVisible()) {
                return;
            }

            ChartLayout layout1 = match.getChartData();
            if (layout1 == null) {
                return;
            }

            Map arg = layout1.getOutputData();
            Map dataMap = layout1.getInputData();

            synchronized (syncLock.getValue()) {
                layout1.fillSeries(layout.getPriceSeries().getValues(), dataMap, arg);
            }
        }
    }

    @Override
    public void onStudyRemoved(InterestSubscription event) {
    }

    @Override
    public void onStudyError(InterestSubscription event) {
    }
}
