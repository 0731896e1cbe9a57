/*
 * Builds a trading chart for one instrument on a background task. runInBackground reads the
 * default chart template from preferences and parses it through loadWorkspace; when there is no
 * template, or it fails to parse, it loads the default configuration through fallbackToDefault,
 * applyDefaults and loadMainChart instead. Both paths create the chart with buildChart and
 * createChart, which set up the renderer from screen density, app colors and user preferences.
 * Progress goes out as the step numbers 1, 2 and 4, which handleUpdateStep handles. mainChart,
 * chartSettings and overlayInstruments are written in the background and read by the step handler,
 * so each is set before its step is published.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.chart.ChartWatermarkPosition;
import com.veldefen.ui.chart.NDChartType;
import com.veldefen.ui.chart.ToolBarChart;
import com.veldefen.user.EntitlementType;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.achartengine.finchart.SerializableChartBundle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xml.sax.SAXException;

/**
 * Loads a chart and its settings from the user's workspace or the default
 * chart.
 *
 */
public abstract class ChartLoadTask extends AbstractAsyncTask {

    /**
     * The chart state of this load's chart; appContext is static, shared by all loads.
     */
    public final ChartSeriesState chartHost;

    public static Context appContext;

    public final Quote2 instrument;

    public final CalendarSettings contextInfo;

    public final ChartView progressCallback;

    public AbstractBaseApplication application;

    public final ChartStudies chartStyles;

    public final NamedValues defaultChartAdapter;

    public final BaseTradingSession userSettings;

    /**
     * Passed on to createChart as its activeTradesOnEntry argument.
     */
    public final boolean forceRefresh;

    /**
     * A chart already on screen; runInBackground refreshes its data before loading, and a failure
     * in that refresh is ignored.
     */
    public TradingChartView cachedChart;

    /**
     * When non-null, this overrides the tick scale in the configuration applyDefaults reads.
     */
    public final Integer tickScale;

    public final Long visibleDuration;

    /**
     * Never negative: the constructor clamps it to 0. loadWorkspace may replace 0, or the short
     * constructor's 1000, with a saved value.
     */
    public int barsCount;

    /**
     * When true, loadWorkspace keeps barsCount as given and skips the saved-preference lookup.
     */
    public boolean animationsEnabled;

    /**
     * Set in the background by loadMainChart or loadWorkspace before step 1 is published, then
     * read by handleUpdateStep.
     */
    public TradingChartView mainChart;

    public List loadedSeries;

    /**
     * Comes from the cell record given to the cell constructor; otherwise loadWorkspace fills it
     * from the parsed chart.
     */
    public HashMap chartSettings;

    public List overlayInstruments;

    public ChartLoadTask(final ChartSeriesState chartActivity, final Quote2 instrument, final boolean resetTimer, final Context context, final CalendarSettings contextInfo, final AbstractBaseApplication application, final NamedValues defaultChartAdapter, final ChartView progressCallback, final TradingChartView currentChart, final Integer tickScale) {
        // Defaults: no visible period, 1000 bars and animations off.
        this(chartActivity, instrument, resetTimer, context, contextInfo, application, defaultChartAdapter, progressCallback, currentChart, tickScale, null, 1000, false);
    }

    public ChartLoadTask(final ChartSeriesState chartActivity, final Quote2 instrument, final boolean resetTimer, final Context context, final CalendarSettings contextInfo, final AbstractBaseApplication application, final NamedValues defaultChartAdapter, final ChartView progressCallback, final TradingChartView currentChart, final Integer tickScale, final Long currentPeriod, final int barsCount, final boolean animationsEnabled) {
        this.chartHost = chartActivity;
        this.instrument = instrument;
        this.defaultChartAdapter = defaultChartAdapter;
        this.application = application;
        this.chartStyles = application.getChartStudies();
        this.userSettings = application.getCurrentSession();
        // Each new task overwrites the one static context, and createChart,
        // DefaultChartPreferences and ChartSaver all read it.
        ChartLoadTask.appContext = context;
        this.contextInfo = contextInfo;
        this.progressCallback = progressCallback;
        this.forceRefresh = resetTimer;
        this.cachedChart = currentChart;
        this.tickScale = tickScale;
        this.visibleDuration = currentPeriod;
        // For example, -5 becomes 0, which loadWorkspace then treats as "use the saved bar count".
        this.barsCount = barsCount < 0 ? 0 : barsCount;
        this.animationsEnabled = animationsEnabled;
    }

    /**
     * Loads a chart cell's chart for the instrument into the cell's view with the session's
     * settings. The cell's saved record (may be null) gives the chart settings applied once the
     * main chart is in.
     */
    public ChartLoadTask(final ValueSeries series, final AbstractBaseApplication application, final Quote2 instrument, final ChartView view, final ChartSeriesState state) {
        // The application serves as the Context here. No current chart and no tick scale are
        // given, so the configured tick scale is used.
        this(state, instrument, false, application, application.getCurrentSession().getSettings(), application, application.getCurrentSession().getAppConfig().getFormatter().getNamedValues(), view, null, null);
        // A null record leaves chartSettings unset, so loadWorkspace takes the settings from the
        // parsed chart instead.
        if (series != null) {
            this.chartSettings = series.getAttributes();
        }
        state.setInstrument(new ChartSeriesInstrument(instrument.getBasicQuote().getDisplayName(), instrument.getCurrency(), instrument.getBasicQuote().getDisplayName(), null, 5, 5));
    }

    public Quote2 getQuote() {
        return instrument;
    }

    /**
     * Creates a chart with its renderer and settings.
     *
     * @return a new chart, with its settings
     * @throws MarketDataException
     */
    public static TradingChartView createChart(final ChartSeriesState chartActivity, final int piScopeId, final Long currentPeriod, final int barsCount, final int scopeId, final ChartSeriesDefinition seriesDefinition, final Quote2 instrument, final AbstractBaseApplication application, final ChartView context, final boolean activeTradesOnEntry, final boolean isPassthrough) throws MarketDataException {
        // Preview charts pass a null state, so the passthrough flag is set only when a state
        // exists.
        if (chartActivity != null) {
            chartActivity.setPassthrough(isPassthrough);
        }

        // Sizes are multiplied by the display density, so 24 at density 2.0 becomes 48 pixels.
        // Colors come from the current app state.
        final XYMultipleSeriesRenderer dataRenderer = new XYMultipleSeriesRenderer(1);
        dataRenderer.j1(AppGlobals.density * 24.0F);
        dataRenderer.e1(AppGlobals.density * 48.0F * 1.5);
        dataRenderer.Y0(AppGlobals.scaledDensity * 11.0F);
        dataRenderer.E(AppGlobals.scaledDensity * 10.0F);
        dataRenderer.I(AppGlobals.scaledDensity * 11.0F);
        dataRenderer.H(AppNavigation.getAppState().getLabelColor());
        dataRenderer.a1(AppNavigation.getAppState().getLabelColor());
        dataRenderer.K(0.0f);
        dataRenderer.J((int) (AppGlobals.scaledDensity * 11.0F));
        dataRenderer.R(false);
        dataRenderer.f1(AppGlobals.density * 5.0F);
        dataRenderer.Z0(AppGlobals.density * 0.1f);
        dataRenderer.m0().setPadding(new Rect((int) (AppGlobals.density * 0.0F), (int) (10.0F * AppGlobals.density), (int) (AppGlobals.density * 0.0F), (int) (AppGlobals.density * 0.0F)));
        dataRenderer.L(new int[] { 0, 0, (int) (32.0F * AppGlobals.density), (int) (AppGlobals.density * 48.0F) });
        dataRenderer.c1(true, true);
        dataRenderer.M(false);
        dataRenderer.F(false);
        dataRenderer.C(AppNavigation.getAppState().getBackgroundColor());
        dataRenderer.B(AppNavigation.getAppState().getPanelColor());
        dataRenderer.A(true);
        dataRenderer.g1(AppNavigation.getAppState().getGridStyle().getColor());
        dataRenderer.b1(AppNavigation.getAppState().getBackgroundColor());
        dataRenderer.n1(AppGlobals.density * 60.0f);
        dataRenderer.t1(AppGlobals.density * 30.0f);
        dataRenderer.O0(0);
        dataRenderer.s1(Paint.Align.LEFT, 0);
        dataRenderer.o1(Paint.Align.RIGHT, 0);
        dataRenderer.i1(0, Boolean.TRUE);
        dataRenderer.l1(0.0);
        dataRenderer.k1(scopeId);

        final ChartStudies chartStyles = application.getChartStudies();
        final BaseTradingSession currentSession = application.getCurrentSession();
        // The grid-line and instrument-name options below are read from the user preferences of
        // the current session.
        final SharedPreferences shared = UserWorkspaceStore.getUserPreferences(context.getContext(), currentSession.getSettings());

        dataRenderer.N(shared.getBoolean("show_chart_grid_lines", true));

        final TradingChartView chart = new TradingChartView(chartActivity, instrument, dataRenderer, chartStyles, piScopeId, currentPeriod, barsCount, scopeId, currentSession, seriesDefinition, context, activeTradesOnEntry, ChartLoadTask.appContext);
        // Only Boolean.TRUE counts as entitled. A null or FALSE answer leaves the data not loaded.
        final boolean configuredOk = currentSession.getMarketData().getEntitlement(chart.getWorkspaceConfig(), EntitlementType.charts) == Boolean.TRUE;
        chart.setDataLoaded(configuredOk);
        // Passthrough charts get no watermark; other charts use the session's watermark position.
        chart.setWatermarkPosition(isPassthrough ? ChartWatermarkPosition.NONE : AppEnvironment2.getInstance().getSession().getWatermarkPosition());
        chart.setChartListener(application);

        // Localized names are used only when the stored option, or the default string resource
        // when nothing is stored, is exactly "1".
        chart.setUseLocalizedNames(shared.getString("show_instrument_as", AppGlobals.resources.getString(StringRes.show_instrument_as_default)).equals("1"));
        return chart;
    }

    /**
     * Handles the step numbers that loadMainChart and loadWorkspace publish. Step 1 hands the main
     * chart to applyChart, step 2 applies chart settings and schedules a refresh, and step 4
     * attaches overlay instruments. Any other value does nothing.
     */
    public void handleUpdateStep(final Integer update) {
        if (update.intValue() == 1) {
            applyChart(this.mainChart);
        }
        else if (update.intValue() == 2) {
            if (this.chartSettings != null) {
                // The analyses and bid lines are kept before clearLines so that showAskLine can
                // put them back once the settings are applied.
                final List askLine = this.mainChart.getTradingAnalysisRenderer().getAnalyses();
                final List bidLine = this.mainChart.getTradingAnalysisRenderer().getBidLines();
                this.mainChart.getTradingAnalysisRenderer().clearLines();
                // The alert reindexing, the panel map and onChartReady all run under the legend
                // lock, so nothing that takes that lock sees the chart half updated.
                synchronized (this.mainChart.getLegend().getLock()) {
                    this.mainChart.getLineRenderer().reindexAlerts(this.chartSettings);
                    this.mainChart.setPanelMap(this.chartSettings);
                    onChartReady();
                }
                ToolBarChart.showAskLine(mainChart, askLine, bidLine);
            }
            // Runs even when there are no chart settings, so the line renderer always refreshes
            // after step 2.
            this.mainChart.getLineRenderer().scheduleRefresh();
        }
        else if (update.intValue() == 4) {
            if (this.overlayInstruments != null) {
                this.mainChart.getTradingAnalysisRenderer().setOverlayInstruments(this.overlayInstruments);
            }
        }
    }

    /**
     * Supplied by subclasses; receives the main chart at step 1.
     */
    public abstract void applyChart(final TradingChartView p0);

    @Override
    public String getLogTag() {
        return "Exception while loading the default main chart the from local disk.";
    }

    @Override
    public void onCancelled(final Exception exception, final Object result) {
        // Cancellation and failure both end up in onError, which also hides the loading indicator
        // that onBeforeRun showed.
        this.onError(exception, (Void) result);
    }

    @Override
    public final void onBeforeRun() {
        this.progressCallback.showLoading();
    }

    @Override
    public void onResultPublished(final Object result) {
        this.handleUpdateStep((Integer) result);
    }

    /**
     * Maps a chart type id to a series definition from the chart studies. Heikin-Ashi falls back
     * to the default close chart when its study comes back null, and so does any id that matches
     * no type.
     */
    public final ChartSeriesDefinition resolveSeriesType(final int csdId) {
        ChartSeriesDefinition chartDef;
        if (csdId == NDChartType.CANDLE_STICK.getValue()) {
            chartDef = this.chartStyles.createCandleChart();
        }
        else if (csdId == NDChartType.LINE_DOT.getValue()) {
            chartDef = this.chartStyles.createCloseChartWithPeriod();
        }
        else if (csdId == NDChartType.LINE_CHART.getValue()) {
            chartDef = this.chartStyles.createDefaultCloseChart();
        }
        else if (csdId == NDChartType.OHLC.getValue()) {
            chartDef = this.chartStyles.createOhlcChart();
        }
        else if (csdId == NDChartType.HLC.getValue()) {
            chartDef = this.chartStyles.createHighLowChart();
        }
        else {
            if (csdId == NDChartType.HEIKIN_ASHI.getValue()) {
                chartDef = this.chartStyles.configureHeikinAshiStudy();
            }
            else {
                chartDef = null;
            }

            // unknown types fall back to the default close chart
            if (chartDef == null) {
                chartDef = this.chartStyles.createDefaultCloseChart();
            }
        }
        return chartDef;
    }

    /**
     * Builds a chart that is not attached to the chart host.
     * @throws MarketDataException
     */
    public final TradingChartView buildPreviewChart(final int currentEntry, final int scopeId, final ChartSeriesDefinition chartDef) throws MarketDataException {
        // A preview has no period, 0 bars and no chart state.
        return createChart(null, currentEntry, null, 0, scopeId, chartDef, this.instrument, this.application, this.progressCallback, this.forceRefresh, false);
    }

    /**
     * Creates the chart instance for the chart host.
     * @throws MarketDataException
     */
    public final TradingChartView buildChart(final int scDef, final Long currentPeriod, final int currScroll, final int currentEntry, final ChartSeriesDefinition chartDef) throws MarketDataException {
        // Builds the chart on the task's chart host, using the current instrument, application and
        // progress view.
        return createChart(this.chartHost, scDef, currentPeriod, currScroll, currentEntry, chartDef, this.instrument, this.application, this.progressCallback, this.forceRefresh, false);
    }

    /**
     * Loads the main chart with default settings
     * @throws MarketDataException
     */
    public void applyDefaults(final Startable startable, final boolean showProgressDialog) throws MarketDataException {
        // apply defaults
        final ChartConfig confChart = new ChartConfig();
        // use the configuration stored for the instrument if it exists
        final String defaultChartAdapter = (String) this.defaultChartAdapter.getValues().get(this.instrument.getBasicQuote().getInstrumentType());
        if (defaultChartAdapter != null) {
            ChartConfig.applyParams(confChart, defaultChartAdapter);
        }
        else {
            // load default one
            ChartConfig.applyParams(confChart, this.defaultChartAdapter.getName());
        }
        // an explicit tick scale overrides the configured one
        final int scope = this.tickScale == null ? confChart.getTickScale() : this.tickScale.intValue();
        // The configured points become the numBars argument of loadMainChart, which createChart
        // receives as scopeId.
        final int scopeId = confChart.getPoints();
        final int chartType = confChart.getType();
        // create the series type and period
        if (showProgressDialog) {
            loadMainChart(scope, chartType, scopeId, null);
        }
    }

    /**
     * Loads the saved chart settings, or the default chart when there are none.
     * @throws MarketDataException 
     */
    @Override
    public Void runInBackground(final Startable startable)
            throws MarketDataException, IOException, SAXException {
        // release chart resources
        if (this.cachedChart != null) {
            try {
                this.cachedChart.getDataManager().refreshAll();
            } catch (Exception mde) {
            }
        }

        final DefaultChartPreferences prefs = new DefaultChartPreferences(ChartLoadTask.appContext, this.contextInfo);
        final String chartTemplate = prefs.getDefaultChartSettings();

        // With no saved template the default chart is loaded. A template that fails with
        // SAXException takes the same path, while other exceptions go to the task's error
        // handling.
        if (chartTemplate == null) {
            fallbackToDefault(startable, prefs, true);
        }
        else {
            try {
                final WorkspaceInstrument config = this.instrument.getBasicQuote();
                // Parses the template against the instrument's full key and passes its symbol for
                // the saved bar-count lookup.
                loadWorkspace(chartTemplate, config.getFullKey(), null, config.getSymbol());

            } catch (SAXException ex) {
                fallbackToDefault(startable, prefs, true);
            }
        }
        return null;
    }

    /**
     * Creates the main chart and publishes it.
     * @throws MarketDataException 
     */
    public final boolean loadMainChart(final int scope, final int plotMode, final int numBars, final SerializableChartBundle savedChart) throws MarketDataException {
        // A scope of 0 forces a line chart whatever the plot mode is; for example, scope 0 with a
        // candle plot mode still gives a line chart.
        final ChartSeriesDefinition scDef = resolveSeriesType(scope == 0 ? (int) NDChartType.LINE_CHART.getValue() : plotMode);

        mainChart = buildChart(scope, visibleDuration, barsCount, numBars, scDef);
        // Publishes step 1 so that applyChart receives the new main chart. No settings or overlay
        // steps follow on this path.
        publishResult(1);
        return false;
    }

    /**
     * Loads the main chart, its indicators and settings from a saved chart configuration.
     * @throws MarketDataException
     * @throws SAXException 
     */
    public final void loadWorkspace(final String property, final String symbol, final Integer numBars, final String instrument) throws MarketDataException, SAXException {
        final Sized dataSource = this.userSettings.getNetwork().getSession();
        final MarketDataManager mmsManager = this.userSettings.getRepository();
        final ConfigParser indicatorsParser = new ConfigParser(mmsManager, dataSource, this.chartStyles);
        // load the main chart
        ChartSeries chartSeriesList = null;
        // With a symbol, the chart is parsed for that instrument; without one, it is parsed as
        // stored.
        if (symbol != null) {
            chartSeriesList = indicatorsParser.parseChartWithInstrument(property, symbol);
        }
        else {
            chartSeriesList = indicatorsParser.parseChart(property);
        }
        loadedSeries = chartSeriesList.getIndices();
        // get the saved timer period
        final int savedTickScale = new DefaultChartPreferences(ChartLoadTask.appContext, this.contextInfo).getTimePeriodIndex();
        // resolve the bar count from the saved preferences
        if (!this.animationsEnabled) {
            // The saved period lookup strips the first "|" and the word characters after it from
            // the symbol, so "ABC|X" becomes "ABC" before the lookup.
            if (this.barsCount == 0 && instrument != null) {
                this.barsCount = new ChartSaver(ChartLoadTask.appContext, this.contextInfo).getSavedPeriod(instrument.replaceFirst("\\|\\w+", ""), savedTickScale);
            }
            else if (this.barsCount == 0 || this.barsCount == 1000) {
                // load saved timer
                this.barsCount = savedTickScale;
            }
        }

        final ChartSeriesDefinition scDef = chartSeriesList.getMainSeries();
        final int parentId = scDef.getSeriesId();
        // The points may be stored negative; -200 gives an initial count of 200.
        final int initialCount = Math.abs(chartSeriesList.getPoints());
        // recreate period if not specified
        final int scope = numBars == null ? chartSeriesList.getTickScale() : numBars.intValue();

        // create the main chart using scope that was saved in last used
        // mode
        final int n = barsCount != 0 ? FieldLookup.getTimeScaleForPeriod(barsCount) : scope;

        // A time scale of 0 supports only a line chart, so any other main series type is replaced
        // by the line chart definition.
        final ChartSeriesDefinition fixedChartDef = n == 0 && scDef.getChartType() != NDChartType.LINE_CHART
                ? chartStyles.findChartByType(NDChartType.LINE_CHART) : scDef;

        this.mainChart = buildChart(n, visibleDuration, barsCount, initialCount, fixedChartDef);
        this.mainChart.setOverlayList(this.loadedSeries);
        // get the chart settings
        final double[] fftArr = chartSeriesList.getValueArray();
        // The parsed chart options are applied only when the parsed chart is enabled.
        if (chartSeriesList.isEnabled()) {
            this.mainChart.applyChartOptions();
        }

        publishResult(1);

        // get the chart indicators
        final List indicatorsList = chartSeriesList.getIndicators();
        final ChartController dataModel = this.mainChart.getDataManager();
        for (int i = 0; i < indicatorsList.size(); i++) {
            final ChartSeriesDefinition strategyIndicator = (ChartSeriesDefinition) indicatorsList.get(i);
            final String fullKey = strategyIndicator.getShortName();
            if (fullKey != null) {
                // The indicator key is split at its last "|", so "ABC|XNAS" gives code "ABC" and
                // exchange "XNAS".
                final int codeIndex = fullKey.lastIndexOf('|');
                final String code = fullKey.substring(0, codeIndex);
                final String exchange = fullKey.substring(codeIndex + 1);
                final ChartSeriesInstrument ins = new ChartSeriesInstrument(strategyIndicator.getTitle(), code, exchange, strategyIndicator.getField(), 5, 5);

                try {
                    dataModel.loadSeriesSync(ins, strategyIndicator, null);
                } catch (Exception e) {
                    AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while adding an overlay instrument with the symbol '" + code + "'.", e);
                }
            }
        }

        final SeriesEncoder newsSource = this.mainChart.getNewsSource();
        final List hiddenMaps = chartSeriesList.getHiddenQuotes();
        final List newsMapList = chartSeriesList.getHiddenNews();
        // the series are added later while the chart host needs a reload
        final ChartSeriesState session = this.mainChart.getSession();
        // When the chart host needs a reload, the hidden quotes and news are kept as a pending
        // request instead of being added now.
        if (session != null && session.isNeedsReload()) {
            newsSource.setPendingRequest(new PendingStudyRequest(parentId, fixedChartDef, hiddenMaps, newsMapList));
        }
        else {
            newsSource.addSeriesFiltered(parentId, fixedChartDef, hiddenMaps, newsMapList);
        }

        // The panel ratios are set and laid out under the progress view's lock before listeners
        // are told that the chart changed.
        synchronized (this.progressCallback.getLock()) {
            this.mainChart.getRenderer().m0().setRatios(fftArr);
            this.mainChart.getRenderer().m0().relayout();
        }
        this.mainChart.notifyChartChanged();
        // notify the chart settings
        if (chartSettings == null) {
            chartSettings = chartSeriesList.getChartSettings();
        }
        publishResult(2);
        //notifies the overlay instruments
        overlayInstruments = chartSeriesList.getOverlayInstruments();
        publishResult(4);
    }

    /**
     * Loads the main chart with default settings
     * @throws MarketDataException 
     */
    public final boolean fallbackToDefault(final Startable startable, final DefaultChartPreferences preferences, final boolean showProgressDialog) throws MarketDataException {
        // load the default chart from disk
        preferences.loadDefaultChart();
        // apply defaults
        applyDefaults(startable, showProgressDialog);
        // Always returns false, as loadMainChart does.
        return false;
    }

    public void onChartReady() {
    }

    /**
     * Called when there is an error.
     */
    public void onError(final Exception exception, final Void result) {
        // Runs the base cancellation handling first, then hides the loading indicator.
        super.onCancelled(exception, result);

        // dismiss the progress dialog
        this.progressCallback.hideLoading();
    }
}
