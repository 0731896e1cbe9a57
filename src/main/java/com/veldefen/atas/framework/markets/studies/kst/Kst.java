/*
 * Exposes the KST study as two output series, kst and signal, computed from the closes and nine
 * periods held in KstSettings. Instances are built only by the private cache and fetched through
 * getInstance; release drops the cache entry for these settings. rebuildData recomputes both
 * series from scratch. updateData recomputes index 0 and passes its flag on as the algorithm's
 * beforeLast argument. Time stamps come from the parent study.
 */
package com.veldefen.atas.framework.markets.studies.kst;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Kst extends StudyData {
    /**
     * The typed overload constructs the study; the generic one casts first, so settings of another
     * type fail with ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        public Kst buildStudyData(final KstSettings settings) {
            return new Kst(settings);
        }

        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((KstSettings)settings);
        }
    };

    public static final Kst getInstance(final KstSettings settings) {
        return (Kst)INSTANCES_CACHE.get(settings);
    }

    private final Duplicable kst;

    private final Duplicable signal;

    private Kst(final KstSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        // Both series come from the chart's quote source and are registered under their data
        // series codes, kst first, so the base class can look them up.
        this.kst = quoteSource.getQuote(this, (KstProperty.getInstance().getOutputSeriesProperty(KstProperty.OUTPUT_SERIES_KST)));
        this.signal =  quoteSource.getQuote(this, KstProperty.getInstance().getOutputSeriesProperty(KstProperty.OUTPUT_SERIES_SIGNAL));
        this.outputSeriesByCode.put(this.kst.getDataSeries().getCode(), this.kst);
        this.outputSeriesByCode.put(this.signal.getDataSeries().getCode(), this.signal);
    }

    @Override
    public void clearData() {
        // Both outputs are cleared together because the signal is derived from kst point by point.
        this.kst.clear();
        this.signal.clear();

    }

    public DoubleSeries getKst() {
        return this.kst;
    }

    public DoubleSeries getSignal() {
        return this.signal;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        return ((KstSettings)this.getSettings()).getParentStudy().getTimeStamps();
    }

    /**
     * Only kst is checked; in the algorithm a signal value is computed only after a kst value has
     * been stored.
     */
    public boolean isEmpty() {
        return this.kst.isEmpty();
    }

    @Override
    public void rebuildData() {
        // Arguments are passed in the order the full compute overload declares: four rate of
        // change periods, four averaging periods, then the signal period, followed by both
        // outputs.
        StudyAlgorithm.KST.compute(
                ((KstSettings)this.getSettings()).getSourceCloses(),
                ((KstSettings)this.getSettings()).getRocPeriod1(),
                ((KstSettings)this.getSettings()).getRocPeriod2(),
                ((KstSettings)this.getSettings()).getRocPeriod3(),
                ((KstSettings)this.getSettings()).getRocPeriod4(),
                ((KstSettings)this.getSettings()).getMaPeriod1(),
                ((KstSettings)this.getSettings()).getMaPeriod2(),
                ((KstSettings)this.getSettings()).getMaPeriod3(),
                ((KstSettings)this.getSettings()).getMaPeriod4(),
                ((KstSettings)this.getSettings()).getSignalPeriod(),
                this.kst,
                this.signal);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((KstSettings)this.getSettings());
    }

    @Override
    public void updateData(final boolean beforeLast) {
        // Same arguments as a rebuild, plus index 0 and the flag that chooses append or add for
        // the stored values.
        StudyAlgorithm.KST.compute(
                ((KstSettings)this.getSettings()).getSourceCloses(),
                ((KstSettings)this.getSettings()).getRocPeriod1(),
                ((KstSettings)this.getSettings()).getRocPeriod2(),
                ((KstSettings)this.getSettings()).getRocPeriod3(),
                ((KstSettings)this.getSettings()).getRocPeriod4(),
                ((KstSettings)this.getSettings()).getMaPeriod1(),
                ((KstSettings)this.getSettings()).getMaPeriod2(),
                ((KstSettings)this.getSettings()).getMaPeriod3(),
                ((KstSettings)this.getSettings()).getMaPeriod4(),
                ((KstSettings)this.getSettings()).getSignalPeriod(),
                this.kst,
                this.signal,
                0,
                beforeLast);
        }
}
