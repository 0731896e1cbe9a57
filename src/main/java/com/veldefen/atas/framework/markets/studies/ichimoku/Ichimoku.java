/*
 * Holds the six Ichimoku output series for one settings object and fills them from that object's
 * highs, lows and closes. The private constructor gets five series from the chart's quote source,
 * three of them at a bar offset. It derives the kumo from the two senkou spans and registers all
 * six in outputSeriesByCode under the code each series reports. Callers reach instances through
 * getInstance, which goes through a shared cache keyed on the settings, and release removes the
 * entry again. rebuildData recomputes every bar through StudyAlgorithm.ICHIMOKU, while updateData
 * computes only startIndex 0 and passes prepend through.
 */
package com.veldefen.atas.framework.markets.studies.ichimoku;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DifferenceSeries;
import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Ichimoku extends StudyData {

    /**
     * One cache is shared by every Ichimoku. The generic override casts its argument to
     * IchimokuSettings, so passing any other settings type to buildStudyData throws
     * ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((IchimokuSettings) settings);
        }

        // This typed overload receives the call from the generic override, and it is the only
        // caller of the private constructor.
        public Ichimoku buildStudyData(final IchimokuSettings settings) {
            return new Ichimoku(settings);
        }
    };

    private final Duplicable tenkan;
    private final Duplicable kinjun;
    private final Duplicable chikou;
    private final Duplicable senkouSpanA;
    private final Duplicable senkouSpanB;
    /**
     * The algorithm never writes kumo; it is built from senkouSpanA and senkouSpanB instead.
     */
    private final DifferenceSeries kumo;

    private Ichimoku(final IchimokuSettings settings) {
        super(settings);

        // All five quote-backed series come from the quote source of the chart these settings
        // belong to.
        final QuoteSource quotes = settings.getChartData().getQuoteSource();

        tenkan = quotes.getQuote(this, IchimokuProperty.getInstance().getOutputSeriesProperty(IchimokuProperty.OUTPUT_SERIES_TENKAN_SEN));
        kinjun = quotes.getQuote(this, IchimokuProperty.getInstance().getOutputSeriesProperty(IchimokuProperty.OUTPUT_SERIES_KIJUN_SEN));
        // chikou is shifted back by period26, the senkou spans forward by period26
        chikou = quotes.getQuoteForInterval(this, settings.getPeriod26() * -1, IchimokuProperty.getInstance()
            .getOutputSeriesProperty(IchimokuProperty.OUTPUT_SERIES_CHIKOU_SPAN));

        senkouSpanA = quotes.getQuoteForInterval(this, settings.getPeriod26(), IchimokuProperty.getInstance()
            .getOutputSeriesProperty(IchimokuProperty.OUTPUT_SERIES_SENKOU_SPAN_A));
        senkouSpanB = quotes.getQuoteForInterval(this, settings.getPeriod26(), IchimokuProperty.getInstance()
            .getOutputSeriesProperty(IchimokuProperty.OUTPUT_SERIES_SENKOU_SPAN_B));

        // This must come after both spans are assigned, because it reads the final fields
        // senkouSpanA and senkouSpanB.
        kumo = new DifferenceSeries(senkouSpanA, senkouSpanB, IchimokuProperty.getInstance().getOutputSeriesProperty(IchimokuProperty.OUTPUT_SERIES_KUMO));

        // Registering each series under its own reported code lets the framework find outputs by
        // code instead of through the typed getters.
        outputSeriesByCode.put(tenkan.getDataSeries().getCode(), tenkan);
        outputSeriesByCode.put(kinjun.getDataSeries().getCode(), kinjun);
        outputSeriesByCode.put(chikou.getDataSeries().getCode(), chikou);
        outputSeriesByCode.put(senkouSpanA.getDataSeries().getCode(), senkouSpanA);
        outputSeriesByCode.put(senkouSpanB.getDataSeries().getCode(), senkouSpanB);
        outputSeriesByCode.put(kumo.getDataSeries().getCode(), kumo);
    }

    /**
     * The cast holds because the cache's buildStudyData only ever creates Ichimoku instances.
     */
    public static final Ichimoku getInstance(final IchimokuSettings settings) {
        return (Ichimoku) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        // All six series are cleared here, kumo included; the algorithm's full compute clears only
        // the five it writes.
        tenkan.clear();
        kinjun.clear();
        chikou.clear();
        senkouSpanA.clear();
        senkouSpanB.clear();
        kumo.clear();
    }

    public DoubleSeries getChikou() {
        return chikou;
    }

    public DoubleSeries getKinjun() {
        return kinjun;
    }

    public DoubleSeries getKumo() {
        return kumo;
    }

    public DoubleSeries getSenkouSpanA() {
        return senkouSpanA;
    }

    public DoubleSeries getSenkouSpanB() {
        return senkouSpanB;
    }

    public DoubleSeries getTenkan() {
        return tenkan;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // The study has no time axis of its own and returns the parent study's timestamps.
        return ((IchimokuSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        // Only tenkan is checked, so this reports empty after clearData, or after a rebuild when
        // highs and lows hold fewer than period9 bars, even if chikou has values.
        return tenkan.isEmpty();
    }

    @Override
    public void rebuildData() {
        // This is the full recompute: the algorithm first clears the five computed outputs and
        // then walks every bar from the oldest usable index down to 0.
        StudyAlgorithm.ICHIMOKU.compute(((IchimokuSettings) getSettings()).getSourceHighs(), ((IchimokuSettings) getSettings()).getSourceLows(),
            ((IchimokuSettings) getSettings()).getSourceCloses(), ((IchimokuSettings) getSettings()).getPeriod9(), ((IchimokuSettings) getSettings())
                .getPeriod26(), ((IchimokuSettings) getSettings()).getPeriod52(), tenkan, kinjun, chikou, senkouSpanA, senkouSpanB);
    }

    @Override
    public void release() {
        // Drops the cache entry for these settings, so a later getInstance with them builds a
        // fresh study.
        INSTANCES_CACHE.remove((IchimokuSettings) getSettings());
    }

    @Override
    public void updateData(final boolean prepend) {
        // This is the incremental step: only the bar at startIndex 0 is computed, and values
        // already in the outputs stay in place.
        StudyAlgorithm.ICHIMOKU.compute(((IchimokuSettings) getSettings()).getSourceHighs(), ((IchimokuSettings) getSettings()).getSourceLows(),
            ((IchimokuSettings) getSettings()).getSourceCloses(), ((IchimokuSettings) getSettings()).getPeriod9(), ((IchimokuSettings) getSettings())
                .getPeriod26(), ((IchimokuSettings) getSettings()).getPeriod52(), tenkan, kinjun, chikou, senkouSpanA, senkouSpanB, 0, prepend);
    }
}
