/*
 * Loads in the background the chart series and saved studies for a default chart, then hands them
 * to the subclass. runInBackground first calls loadCharts, which fetches market data for a
 * placeholder key and builds one series per chart type into chartsByType and the parallel code and
 * name arrays. It then restores a chart from saved settings, or falls back to a default config,
 * and stores bar count, period, chart type and studies in fields. onStudiesLoaded passes all of
 * these to applyLoadedStudies, and onCancelled forwards to it.
 */
package unnamed;

import android.content.Context;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.ui.chart.NDChartType;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.xml.sax.SAXException;

public abstract class ChartStudiesLoadTask extends AbstractAsyncTask {
    public final Context context;
    public final CalendarSettings localStore;
    public final BaseTradingSession settings;
    public final NamedValues studyDefaults;
    public final ChartStudies chartFactory;
    /**
     * Stays null unless loadCharts gets a Heikin-Ashi study.
     */
    public InterestSubscription dataRequest;
    /**
     * Maps each NDChartType value to the series that loadCharts built for it.
     */
    public Map chartsByType;
    /**
     * Set only when saved chart settings are restored, and null otherwise.
     */
    public List loadedStudies;
    public Map chartStudies;
    public int barCount;
    public int defaultStudyCount;
    public byte chartTypeId;
    public boolean fromCache;
    public com.veldefen.atas.framework.markets.ChartData dataSource;
    public int defaultPeriod;
    /**
     * Parallel to chartTypeNames: entry i of both arrays describes the same chart type.
     */
    public String[] chartTypeCodes;
    public String[] chartTypeNames;

    public ChartStudiesLoadTask(Context context, CalendarSettings calendarSettings, BaseTradingSession settings, NamedValues studies, ChartStudies chartFactory) {
        this.context = context;
        this.localStore = calendarSettings;
        this.settings = settings;
        this.chartFactory = chartFactory;
        this.studyDefaults = studies;

        // These starting values are overwritten by runInBackground, from either the saved settings
        // or the default config.
        this.barCount = 60;
        this.defaultPeriod = ChartStateRegistry.getInstance().getInterval();
        this.chartTypeId = NDChartType.LINE_CHART.getValue();
        this.fromCache = false;
        // The saved time period index becomes the last field of the placeholder key and is passed
        // on as studyCount.
        this.defaultStudyCount = new DefaultChartPreferences(context, calendarSettings).getTimePeriodIndex();
    }

    @Override
    public final String getLogTag() {
        return "Exception while loading the default chart studies from the local disk.";
    }

    @Override
    public void onCancelled(Exception e, Object o) {
        this.onStudiesLoaded(e, (Void) o);
    }

    /**
     * Fetches market data once and builds every chart type from that same dataSource. The type
     * list has five entries, or six when configureHeikinAshiStudy returns a study, with
     * Heikin-Ashi inserted third.
     */
    public final void loadCharts(PackedKey pk) throws MarketDataException {
        dataSource = chartFactory.loadMarketData(pk.getTag(), pk.getValue(), pk.getIndex());
        chartsByType = new HashMap ();
        CandleStickSeries candleStick = chartFactory.createHighLowSeries (null, pk, dataSource, 0);
        chartsByType.put(NDChartType.CANDLE_STICK.getValue(), candleStick);
        HlcSeries hlc = chartFactory.createHighLowCloseSeries (null, pk, dataSource, 0);
        chartsByType.put(NDChartType.HLC.getValue(), hlc);
        LineSeriesSpec lineChart = chartFactory.createBarSeries (null, pk, dataSource, 0);
        chartsByType.put(NDChartType.LINE_CHART.getValue(), lineChart);
        LineDotSeries lineDot = chartFactory.createIndicatorSeries (null, pk, dataSource, 0);
        chartsByType.put(NDChartType.LINE_DOT.getValue(), lineDot);
        OhlcChartSeries ohlc = chartFactory.createOhlcSeries (null, pk, dataSource, 0);
        chartsByType.put(NDChartType.OHLC.getValue(), ohlc);
        HeikinAshiStudy heikinAshiStudy = chartFactory.configureHeikinAshiStudy();
        if (heikinAshiStudy == null) {
            // Without Heikin-Ashi, both arrays hold five entries in matching order.
            chartTypeCodes = new String[5];
            chartTypeCodes[0] = Integer.toString(NDChartType.CANDLE_STICK.getValue());
            chartTypeCodes[1] = Integer.toString(NDChartType.OHLC.getValue());
            chartTypeCodes[2] = Integer.toString(NDChartType.LINE_CHART.getValue());
            chartTypeCodes[3] = Integer.toString(NDChartType.LINE_DOT.getValue());
            chartTypeCodes[4] = Integer.toString(NDChartType.HLC.getValue());
            this.chartTypeNames = new String[5];
            this.chartTypeNames[0] = context.getString(StringRes.chartCandleStick);
            this.chartTypeNames[1] = this.context.getString(StringRes.chartOhlc);
            this.chartTypeNames[2] = this.context.getString(StringRes.chartLine);
            this.chartTypeNames[3] = this.context.getString(StringRes.chartLineDot);
            this.chartTypeNames[4] = this.context.getString(StringRes.chartHlc);
        } else {
            StudyDataSettings studySettings = ChartStudies.buildStudySettings (heikinAshiStudy.getOptions(), this.dataSource);
            // Heikin-Ashi needs its own study data request at the registry's current interval. The
            // request is kept in dataRequest and later passed to applyLoadedStudies.
            dataRequest = this.chartFactory.getMarketDataLoader().startStudyWithParams(studySettings, ChartStateRegistry.getInstance().getInterval(), null);
            ChartLayout heikinAshi = heikinAshiStudy.computeWithDefaultMap (null, this.dataRequest, pk, this.dataSource, null, 0);
            chartsByType.put(NDChartType.HEIKIN_ASHI.getValue(), heikinAshi);
            this.chartTypeCodes = new String[6];
            this.chartTypeCodes[0] = Integer.toString(NDChartType.CANDLE_STICK.getValue());
            this.chartTypeCodes[1] = Integer.toString(NDChartType.OHLC.getValue());
            this.chartTypeCodes[2] = Integer.toString(NDChartType.HEIKIN_ASHI.getValue());
            this.chartTypeCodes[3] = Integer.toString(NDChartType.LINE_CHART.getValue());
            this.chartTypeCodes[4] = Integer.toString(NDChartType.LINE_DOT.getValue());
            this.chartTypeCodes[5] = Integer.toString(NDChartType.HLC.getValue());
            this.chartTypeNames = new String[6];
            this.chartTypeNames[0] = this.context.getString(StringRes.chartCandleStick);
            this.chartTypeNames[1] = this.context.getString(StringRes.chartOhlc);
            this.chartTypeNames[2] = this.context.getString(StringRes.chartHeikinAshi);
            this.chartTypeNames[3] = this.context.getString(StringRes.chartLine);
            this.chartTypeNames[4] = this.context.getString(StringRes.chartLineDot);
            this.chartTypeNames[5] = this.context.getString(StringRes.chartHlc);
        }

    }

    @Override
    public final Void runInBackground(Startable startable) throws MarketDataException, SAXException {
        DefaultChartPreferences defaultChartPreferences = new DefaultChartPreferences(this.context, this.localStore);
        // Uses the saved period index. loadCharts must run before the branches below, because the
        // study restorer is built from the dataSource it sets.
        PackedKey key = new PackedKey("dummySymbol", "dummyProvider", 1, this.defaultStudyCount);
        Sized requestContext = this.settings.getNetwork().getSession();
        MarketDataManager dataManager = this.chartFactory.getMarketDataLoader();
        this.loadCharts (key);
        String chartSettings;
        // With auto-load on, the settings come from the network key; otherwise the locally stored
        // default chart settings are used. A null from either source selects the default-config
        // branch.
        if (this.settings.getSettings().isAutoLoadEnabled()) chartSettings = this.settings.getNetwork().getKey();
        else chartSettings = defaultChartPreferences.getDefaultChartSettings();
        // Without saved settings, values come from a fresh ChartConfig filled from the study
        // defaults' name. The empty study map makes the loop below do nothing.
        if (chartSettings == null) {
            defaultChartPreferences.loadDefaultChart();
            ChartConfig config = new ChartConfig();
            ChartConfig.applyParams (config, this.studyDefaults.getName());
            this.barCount = config.getTickScale();
            defaultPeriod = config.getPoints();
            this.chartTypeId = (byte) config.getType();
            this.chartStudies = Collections.emptyMap();
        } else {
            // Parses the saved string into a series, then restores its studies for the series id.
            // The anonymous restorer returns true for every created study.
            ChartSeries series = (new ConfigParser(dataManager, requestContext, this.chartFactory)).parseChart(chartSettings);
            StudyRestorer loader = new StudyRestorer(this.dataSource, dataManager, null, requestContext) {
                @Override
                public boolean onStudyCreated(ConditionNode node, int index) {
                    return true;
                }
            };
            ChartSeriesDefinition definition = series.getDefinition();
            int seriesId = definition.getSeriesId();
            this.chartTypeId = definition.getChartType().getValue();
            this.chartStudies = loader.restore(seriesId, definition, series.getSettingsMap(), series.getStudyMap());
            // The series' start index becomes barCount.
            this.barCount = series.getStartIndex();
            this.defaultPeriod = series.getPeriod();
            this.fromCache = series.isFromCache();
            this.loadedStudies = series.getStudies();
        }

        // Every study in every entry has computeSeries called with that entry's key as its first
        // argument.
        Iterator iterator = this.chartStudies.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            List studies = (List) entry.getValue();

            for(int i = 0; i < studies.size(); ++i) {
                ((ConditionNode) studies.get(i)).computeSeries((Integer) entry.getKey(), 0, this.chartFactory);
            }
        }

        // Returns nothing; the results travel in fields that onStudiesLoaded reads.
        return null;
    }

    /**
     * studyCount receives defaultStudyCount and chartType receives chartTypeId.
     */
    public abstract void applyLoadedStudies(Map charts, com.veldefen.atas.framework.markets.ChartData chartData, InterestSubscription subscription, String[] names, String[] codes, Map chartStudies, int barCount, int studyCount, int period, byte chartType, boolean cached);

    public List getLoadedStudies() {
        return this.loadedStudies;
    }

    public final void onStudiesLoaded(Exception e, Void result) {
        // Any non-null exception skips applyLoadedStudies entirely.
        if (e == null) this.applyLoadedStudies(chartsByType, dataSource, dataRequest, chartTypeNames, chartTypeCodes, chartStudies, barCount, defaultStudyCount, defaultPeriod, chartTypeId, fromCache);
    }
}
