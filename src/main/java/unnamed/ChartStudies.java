/*
 * Holds the services, chart definitions, studies and series a chart workspace uses, and acts as
 * the ServiceProvider handed to each chart type when it initializes. Setters inject the
 * collaborators, and the three that take a reversible holder push the current historical flag into
 * it; setHistorical later re-applies the flag to whichever holders are already set. Factory
 * methods build renderers and ChartSeriesDefinition objects over those holders, while the lookup
 * methods scan chartList, studyList or seriesList in order and return the first match or null.
 * loadMarketData fetches ChartData through marketDataLoader, and the Heikin-Ashi path runs that
 * data through a study built from the registered Heikin-Ashi chart definition.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.InstrumentInterest;
import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.ui.chart.NDChartType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChartStudies implements ServiceProvider {
    /**
     * Raw list of StudySeriesManager objects; findStudyByCode, refreshStudies, getOutputSeriesList
     * and computeStudy all cast its elements to that type.
     */
    public List studyList = new ArrayList();
    /**
     * Raw list of FibonacciLineItem objects, searched by line type in findSeriesByName.
     */
    public List seriesList = new ArrayList();
    public ChartSeriesGroup series;
    public StringListMap plotSettings;
    public SeriesStyle registry;
    public StateHolder studyFactory;
    public QuoteService closeSeriesHolder;
    public PairedSettings studySettings;
    public WorkspaceService priceSeriesHolder;
    /**
     * The anonymous ObjectStore in the constructor returns this one instance for every lookup key,
     * so all lookups share it.
     */
    public final NoOpDownloadListener settingsStore = new NoOpDownloadListener();

    public ChartStudies(boolean isPrint) {
        // The store's lookup ignores its key and returns settingsStore, and its store method
        // discards what it is given. settingsStore is set by its field initializer before this
        // constructor body runs, so it is ready before the manager can call lookup.
        this.marketDataLoader = new MarketDataManager(new ObjectStore() {
            @Override
            public TradeEventHandler2 lookup(String license) {
                return ChartStudies.this.getSettingsStore();
            }

            @Override
            public void store(String emailAddress, TradeEventHandler2 e) {

            }
        }, DefaultProviderFactory.getInstance());
        // Set before any setter can run, so setStudySettings, setPriceSeriesHolder and
        // setCloseSeriesHolder push the constructor's value into the holders.
        this.historical = isPrint;
    }

    public boolean historical;

    public final MarketDataManager marketDataLoader;
    public ChartOptions chartContext;

    /**
     * Raw list of ChartSeriesDefinition objects; every find method scans it front to back and
     * returns the first match.
     */
    public List chartList = new ArrayList();

    public void setStudyFactory(StateHolder studyFactory) {
        this.studyFactory = studyFactory;
    }

    public void setChartContext(ChartOptions chartContext) {
        this.chartContext = chartContext;
    }

    public void setStudySettings(PairedSettings studySettings) {
        // The holder takes the flag at the moment it is set; later changes reach it only through
        // setHistorical.
        studySettings.setReversed(historical);
        this.studySettings = studySettings;
    }

    public void setPlotSettings(StringListMap plotSettings) {
        this.plotSettings = plotSettings;
    }

    /**
     * The QuoteService passed here is kept in closeSeriesHolder, which getQuoteService,
     * createHighLowCloseSeries and createHighLowChart read.
     */
    public void setPriceSeriesHolder(QuoteService priceSeriesHolder) {
        priceSeriesHolder.setReversed(historical);
        this.closeSeriesHolder = priceSeriesHolder;
    }

    @Override
    public QuoteService getQuoteService() {
        return this.closeSeriesHolder;
    }

    public void setSeries(ChartSeriesGroup series) {
        this.series = series;
    }

    @Override
    public WorkspaceService getWorkspaceService() {
        return this.priceSeriesHolder;
    }

    /**
     * The WorkspaceService passed here is kept in priceSeriesHolder, which getWorkspaceService,
     * createOhlcSeries and createOhlcChart read.
     */
    public void setCloseSeriesHolder(WorkspaceService closeSeriesHolder) {
        closeSeriesHolder.setReversed(historical);
        this.priceSeriesHolder = closeSeriesHolder;
    }

    @Override
    public StateHolder getSettingsService() {
        return this.studyFactory;
    }

    public void setRegistry(SeriesStyle registry) {
        this.registry = registry;
    }

    public final NoOpDownloadListener getSettingsStore() {
        return this.settingsStore;
    }

    @Override
    public PairedSettings getHistoryService() {
        return this.studySettings;
    }

    /**
     * Each holder that is still null is skipped. Its own setter applies the flag when it is set
     * later, so the order of setHistorical and the setters does not matter.
     */
    public void setHistorical(boolean historical) {
        this.historical = historical;
        if (this.studySettings != null) {
            this.studySettings.setReversed(historical);
        }
        if (this.priceSeriesHolder != null) {
            this.priceSeriesHolder.setReversed(historical);
        }
        if (this.closeSeriesHolder != null) {
            this.closeSeriesHolder.setReversed(historical);
        }
    }

    @Override
    public ChartOptions getOrderService() {
        return this.chartContext;
    }

    @Override
    public ChartSeriesGroup getAccountService() {
        return this.series;
    }

    /**
     * Needs series to be set and toSeriesArray to return at least one entry, because entries[0] is
     * read unconditionally. The writer is the first entry's value looked up by that first
     * element's color.
     */
    public LineDotSeries createIndicatorSeries(double[] times, PackedKey worker, ChartData data, int color) {
        IndicatorValue[] entries = this.series.toSeriesArray();
        XmlWritable writer = this.series.firstEntry().getByKey(entries[0].getColor(), null);
        return new LineDotSeries(times, writer, this.series, worker, data, "closes", OhlcChartRenderer.ohlcIndexes, color);
    }

    public OhlcChartSeries createOhlcSeries(double[] times, PackedKey worker, ChartData data, int color) {
        return new OhlcChartSeries(times, this.priceSeriesHolder, worker, data, OhlcChartRenderer.ohlcIndexes, "opens", "highs", "lows", "closes", color);
    }

    public LineSeriesSpec createBarSeries(double[] times, PackedKey worker, ChartData data, int color) {
        return new LineSeriesSpec(times, this.series, worker, data, "closes", OhlcChartRenderer.ohlcIndexes, color);
    }

    public ChartSeriesDefinition createCloseChart(ChartSeriesGroup series) {
        MyChartOptions params = new MyChartOptions(series, "closes");
        return new ChartSeriesDefinition("CHART", params, false);
    }

    public ChartSeriesDefinition createDefaultCloseChart() {
        return this.createCloseChart(this.series);
    }

    /**
     * The same config value fills both of the first two descriptor arguments. The descriptor goes
     * in at index 0, before any series params already holds.
     */
    public ChartSeriesDefinition createCloseChartWithPeriod() {
        MyChartOptions params = new MyChartOptions(this.series, "closes");
        int period = AppGlobals.getConfig().getTextColor();
        SeriesDescriptor spec = new SeriesDescriptor(period, period, 3.0F, null);
        params.insertSeries(0, spec, true);
        return new ChartSeriesDefinition("CHART", params, false);
    }

    public CandleStickSeries createHighLowSeries(double[] times, PackedKey worker, ChartData data, int color) {
        return new CandleStickSeries(times, this.studySettings, worker, data, OhlcChartRenderer.ohlcIndexes, "opens", "highs", "lows", "closes", color);
    }

    public ChartSeriesDefinition createCandleChart() {
        CandleStickStudyDescriptor options = new CandleStickStudyDescriptor(this.studySettings, "opens", "highs", "lows", "closes");
        return new ChartSeriesDefinition("CHART", options, false);
    }

    public ChartSeriesDefinition createOhlcChart() {
        OhlcStudyDescriptor options = new OhlcStudyDescriptor(this.priceSeriesHolder, "opens", "highs", "lows", "closes");
        return new ChartSeriesDefinition("CHART", options, false);
    }

    public HlcSeries createHighLowCloseSeries(double[] times, PackedKey worker, ChartData data, int color) {
        return new HlcSeries(times, this.closeSeriesHolder, worker, data, OhlcChartRenderer.ohlcIndexes, "highs", "lows", "closes", color);
    }

    public ChartSeriesDefinition createHighLowChart() {
        HlcStudyDescriptor options = new HlcStudyDescriptor(this.closeSeriesHolder, "highs", "lows", "closes");
        return new ChartSeriesDefinition("CHART", options, false);
    }

    /**
     * Reuses the study group of an existing LINE_AREA_CHART definition, whose source must be
     * MyChartOptions for the cast to hold. With no such chart, the group is this.series itself, so
     * mergeFrom gets the same object as receiver and argument.
     */
    public LineAreaSeries createLineAreaSeries(double[] times, PackedKey worker, ChartData data, int color) {
        ChartSeriesDefinition chart = this.findChartByType(NDChartType.LINE_AREA_CHART);
        ChartSeriesGroup group = null;

        if (chart != null) {
            MyChartOptions params = (MyChartOptions)chart.getSource();
            group = params.getStudy();
        }

        ChartSeriesGroup newGroup = group == null ? this.series : group;
        newGroup.mergeFrom(this.series);
        return new LineAreaSeries(times, newGroup, worker, data, "closes", OhlcChartRenderer.ohlcIndexes, color);
    }

    public ChartSeriesDefinition findChartByCode(String code) {
        for(int i = 0; i < this.chartList.size(); ++i) {
            ChartSeriesDefinition cl = (ChartSeriesDefinition)this.chartList.get(i);
            if (cl.getName().equals(code)) {
                return cl;
            }
        }

        return null;
    }
    /**
     * A null newname returns the first chart with the code. Otherwise the title must match
     * case-insensitively, and the scan continues past same-code charts whose titles differ.
     */
    public ChartSeriesDefinition findChartByCodeAndName(String code,String newname){
        for(int i = 0; i < this.chartList.size(); ++i) {
            ChartSeriesDefinition cl = (ChartSeriesDefinition)this.chartList.get(i);
            if (cl.getName().equals(code)) {
                if (newname == null ){
                    return cl;
                }
                if (newname.equalsIgnoreCase(cl.getTitle())) {
                    return cl;
                }
            }
        }return null;

    }

    /**
     * A chart with the Heikin-Ashi study code matches on its code alone, whatever chartType is.
     * Any other code also needs its source's default type value to equal chartType.
     */
    public ChartSeriesDefinition findChartByCodeAndType(String code, byte chartType) {
        for(int i = 0; i < this.chartList.size(); ++i) {
            ChartSeriesDefinition cl = (ChartSeriesDefinition)this.chartList.get(i);
            if (cl.getName().equals(code) && code.equals(HeikinAshiProperty.STUDY_CODE)) {
                return cl;
            }

            if (cl.getName().equals(code)) {
                ChartType o = cl.getSource();
                NDChartType t = o.getDefaultType();
                if (t != null && t.getValue() == chartType) {
                    return cl;
                }
            }
        }

        return null;
    }

    /**
     * HEIKIN_ASHI is found by the study code rather than by type. Every other type is compared by
     * identity with each source's default type.
     */
    public ChartSeriesDefinition findChartByType(NDChartType type) {
        for(int i = 0; i < this.chartList.size(); ++i) {
            ChartSeriesDefinition cl = (ChartSeriesDefinition)this.chartList.get(i);
            if (type == NDChartType.HEIKIN_ASHI) {
                if (cl.getName().equals(HeikinAshiProperty.STUDY_CODE)) {
                    return cl;
                }
            } else {
                ChartType o = cl.getSource();
                NDChartType t = o.getDefaultType();
                if (t != null && t == type) {
                    return cl;
                }
            }
        }

        return null;
    }

    /**
     * Returns the live studyList rather than a copy, so callers that add to it change this
     * object's studies.
     */
    public Collection getStudies() {
        return this.studyList;
    }



    public FibonacciLineItem findSeriesByName(String name) {
        for(int i = 0; i < this.seriesList.size(); ++i) {
            FibonacciLineItem s = (FibonacciLineItem)this.seriesList.get(i);
            if (s.getLineType().equals(name)) {
                return s;
            }
        }

        return null;
    }

    public List getSeriesList() {
        return this.seriesList;
    }

    /**
     * For every chart, init runs before initialize. A StudyBinding source's initialize reads
     * getSettingsService().getState(), so setStudyFactory must have been called before this runs.
     */
    public void initializeCharts() {
        for(int i = 0; i < this.chartList.size(); ++i) {
            ChartSeriesDefinition cl = (ChartSeriesDefinition)this.chartList.get(i);
            ChartType o = cl.getSource();
            o.init(this);
            o.initialize(null, null, this);
        }

    }

    public StringListMap getPlotSettings() {
        return this.plotSettings;
    }

    public SeriesStyle getRegistry() {
        return this.registry;
    }

    public void addChart(ChartSeriesDefinition chart) {
        this.chartList.add(chart);
    }

    public void addStudy(StudySeriesManager study) {
        this.studyList.add(study);
    }

    public StudySeriesManager findStudyByCode(String code) {
        for(int i = 0; i < this.studyList.size(); ++i) {
            StudySeriesManager study = (StudySeriesManager)this.studyList.get(i);
            if (study.getStudyCode().equals(code)) {
                return study;
            }
        }

        return null;
    }

    public MarketDataManager getMarketDataLoader() {
        return this.marketDataLoader;
    }

    public void addSeries(FibonacciLineItem s) {
        this.seriesList.add(s);
    }

    /**
     * Iterates the live studyList. A study that adds to studyList during the loop makes the
     * ArrayList iterator throw ConcurrentModificationException.
     */
    public void refreshStudies() {
        Iterator iterator = this.getStudies().iterator();

        while(iterator.hasNext()) {
            StudySeriesManager study = (StudySeriesManager)iterator.next();
            // Per study the order is add outputs, drop inactive series, then update.
            study.addOutputSeries(this);
            study.removeInactiveSeries();
            study.updateSeries(this);
        }

    }

    /**
     * Makes one LabelHolder per output series of every study and sorts them case-insensitively by
     * default-locale label, so "rsi", "MACD", "ema" come out as "ema", "MACD", "rsi". The initial
     * capacity is the study count, and the list grows when studies have more than one output.
     */
    public List getOutputSeriesList() {
        List result = new ArrayList(this.studyList.size());

        for(int i = 0; i < this.studyList.size(); ++i) {
            StudyProperty sp = ((StudySeriesManager)this.studyList.get(i)).getStudy();
            StudySeriesProperty[] outputSeries = sp.getOutputSeriesProperties();

            for(int k = 0; k < outputSeries.length; ++k) {
                result.add(new LabelHolder(sp, outputSeries[k]));
            }
        }

        Collections.sort(result, new Comparator() {
            public int compareHolders(LabelHolder sp0, LabelHolder sp1) {
                return sp0.getLabelForDefaultLocale().compareToIgnoreCase(sp1.getLabelForDefaultLocale());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return this.compareHolders((LabelHolder)o1, (LabelHolder)o2);
            }
        });
        return result;
    }

    /**
     * Delegates to the first study whose code equals studyProperty's code. With no match it
     * returns the immutable empty list, so callers must not add to the result.
     */
    public List computeStudy(int fromIndex, int toIndex, HashMap doubleSeriesStrMap, AlertSourceMap strIndicatorValueMap, StudyData studyProperty) {
        for(int i = 0; i < this.studyList.size(); ++i) {
            StudySeriesManager study = (StudySeriesManager)this.studyList.get(i);
            if (study.getStudyCode().equals(studyProperty.getStudyCode())) {
                return study.computeSeriesOutputs(fromIndex, toIndex, doubleSeriesStrMap, strIndicatorValueMap, studyProperty);
            }
        }

        return Collections.emptyList();
    }

    public ChartData createDummyMarketData() {
        // Loads with these fixed symbol and provider strings and an interest of 1.
        return this.loadMarketData("dummySymbol", "dummyProvider", 1);
    }

    /**
     * Subscribes a provider, opens the instrument on it and loads its default chart data for
     * interest. The ChartData is taken before the finally block closes instrument, provider and
     * chart in that order. Each close has its own try, so a failing close is swallowed and does
     * not stop the later ones. If an earlier step throws, only the objects already opened are
     * closed, and the exception still propagates.
     */
    public ChartData loadMarketData(String symbol, String provide, int interest) {
        InstrumentInterest instrument = null;
        ChartInterest chart = null;
        ProviderInterest provider = null;

        try {
            provider = this.marketDataLoader.subscribeOpenInterest(provide);
            instrument = provider.openInstrument(symbol);
            chart = instrument.loadDefaultChartData(interest);
            ChartData openInterest = chart.getChartData();
            return openInterest;
        } finally {
            try {
                if (instrument != null) {
                    instrument.close();
                }

            } catch (Exception ignored) {
                ;
            }

            try {
                if (provider != null) {
                    provider.close();
                }

            } catch (Exception ignored) {
                ;
            }

            try {
                if (chart != null) {
                    chart.close();
                }

            } catch (Exception ignored) {
                ;
            }

        }
    }

    public OhlcvSeriesCollection loadOhlcvData(String symbol, String provide, int interest) {
        ChartData chart = this.loadMarketData(symbol, provide, interest);
        return collectOhlcvSeries(chart);
    }

    /**
     * Runs the loaded data through the Heikin-Ashi study, started with a length of 100, and
     * collects its opens, highs, lows and closes outputs.
     */
    public HeikinAshiSeriesMatcher loadOhlcData(String symbol, String provide, int interest) throws MarketDataException {
        ChartData marketData = this.loadMarketData(symbol, provide, interest);
        StudyDataSettings heikenAshiSettings = this.buildStudySettingsFor(marketData);
        InterestSubscription haStudy = this.marketDataLoader.startStudyWithLength(heikenAshiSettings, 100);
        return collectOhlcSeries(haStudy.getMarket());
    }

    public StudyDataSettings buildStudySettingsFor(ChartData marketData) throws MarketDataException {
        HeikinAshiStudy heikinAshi = this.configureHeikinAshiStudy();
        StudyProperty study = heikinAshi.getOptions();
        return buildStudySettings(study, marketData);
    }

    /**
     * Lists seven names, while collectOhlcvSeries adds only the first five series.
     */
    public static String[] getOhlcvNames() {
        return new String[]{"opens", "highs", "lows", "closes", "volumes", "times", "openInterests"};
    }

    /**
     * A null marketData gives an empty collector. Otherwise the series are added in the order
     * opens, highs, lows, closes, volumes.
     */
    public static OhlcvSeriesCollection collectOhlcvSeries(ChartData marketData) {
        OhlcvSeriesCollection collector = new OhlcvSeriesCollection();
        if (marketData != null) {
            collector.add(marketData.getOpens());
            collector.add(marketData.getHighs());
            collector.add(marketData.getLows());
            collector.add(marketData.getCloses());
            collector.add(marketData.getVolumes());
        }

        return collector;
    }

    /**
     * Unlike collectOhlcvSeries this has no null check, so studySeries must be non-null.
     */
    public static HeikinAshiSeriesMatcher collectOhlcSeries(StudyData studySeries) {
        HeikinAshiSeriesMatcher collector = new HeikinAshiSeriesMatcher();
        collector.add(studySeries.getOutputSeries("opens"));
        collector.add(studySeries.getOutputSeries("highs"));
        collector.add(studySeries.getOutputSeries("lows"));
        collector.add(studySeries.getOutputSeries("closes"));
        return collector;
    }

    /**
     * Requires a chart registered under the Heikin-Ashi study code that is a HeikinAshiStudy with
     * a CandleStickStudyDescriptor source. With none registered, findChartByCode returns null and
     * the next line throws NullPointerException. Every call re-applies the current historical flag
     * to the descriptor's settings.
     */
    public HeikinAshiStudy configureHeikinAshiStudy() {
        HeikinAshiStudy study = (HeikinAshiStudy)this.findChartByCode(HeikinAshiProperty.STUDY_CODE);
        CandleStickStudyDescriptor params = (CandleStickStudyDescriptor)study.getSource();
        params.getSettings().setReversed(this.historical);
        return study;
    }

    /**
     * Maps each parameter code to its default value, then maps each input series code to the
     * marketData output series of the same code; for example an input coded "closes" gets
     * marketData.getOutputSeries("closes"). A duplicate code keeps the last value put. Both maps
     * go to the StudiesRepository singleton under the study's code.
     */
    public static StudyDataSettings buildStudySettings(StudyProperty study, ChartData marketData) throws MarketDataException {
        Map inputMapCopy = new HashMap();
        StudyParameterProperty[] studyParams = study.getParametersProperties();
        Object inputDefaultParams;

        int i;
        for(i = 0; i < studyParams.length; ++i) {
            inputDefaultParams = studyParams[i].getDefaultValue();
            inputMapCopy.put(studyParams[i].getCode(), inputDefaultParams);
        }

        Map inputMap = new HashMap();
        StudySeriesProperty[] inputSeries = study.getInputSeriesProperties();
        DoubleSeries series = null;

        for(i = 0; i < inputSeries.length; ++i) {
            String code = inputSeries[i].getCode();
            series = marketData.getOutputSeries(code);
            inputMap.put(code, series);
        }

        return StudiesRepository.getInstance().getStudySettings(study.getStudyCode(), inputMapCopy, inputMap);
    }
}
