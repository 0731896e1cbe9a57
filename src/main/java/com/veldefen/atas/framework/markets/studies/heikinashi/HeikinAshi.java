/*
 * Exposes Heikin-Ashi candles as a cached study. A shared StudyDataCache builds one instance per
 * settings object, and each instance gets four output series (opens, highs, lows, closes) from the
 * chart's QuoteSource and registers them by series code. rebuildData recomputes all four from the
 * source series held in the settings, while updateData recomputes only the newest bar at reverse
 * offset 0. Time stamps come from the parent study, so the output bars share its time axis.
 * release removes this instance's entry, keyed by its settings, from the cache.
 */
package com.veldefen.atas.framework.markets.studies.heikinashi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * @see StudyAlgorithm#HA
 */
public class HeikinAshi extends StudyData {
    /**
     * Shared by every HeikinAshi; getInstance reads from it and release removes entries, both
     * keyed by the settings object.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            // Casts to HeikinAshiSettings, so passing settings of another study type throws
            // ClassCastException.
            return buildStudyData((HeikinAshiSettings) settings);
        }

        public HeikinAshi buildStudyData(final HeikinAshiSettings settings) {
            return new HeikinAshi(settings);
        }
    };

    private final Duplicable opens;
    private final Duplicable highs;
    private final Duplicable lows;
    private final Duplicable closes;

    private HeikinAshi(final HeikinAshiSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        // Each output series comes from the chart's QuoteSource, paired with the
        // HeikinAshiProperty output series property of the same name.
        this.opens = quoteSource.getQuote(this, HeikinAshiProperty.getInstance().getOutputSeriesProperty(HeikinAshiProperty.OUTPUT_SERIES_OPENS));
        this.highs = quoteSource.getQuote(this, HeikinAshiProperty.getInstance().getOutputSeriesProperty(HeikinAshiProperty.OUTPUT_SERIES_HIGHS));
        this.lows = quoteSource.getQuote(this, HeikinAshiProperty.getInstance().getOutputSeriesProperty(HeikinAshiProperty.OUTPUT_SERIES_LOWS));
        this.closes = quoteSource.getQuote(this, HeikinAshiProperty.getInstance().getOutputSeriesProperty(HeikinAshiProperty.OUTPUT_SERIES_CLOSES));

        // Each series is registered under its own code so that code-based lookups in the base
        // class find these four series; the getters return the same objects and compute fills
        // them.
        this.outputSeriesByCode.put(this.opens.getDataSeries().getCode(), this.opens);
        this.outputSeriesByCode.put(this.highs.getDataSeries().getCode(), this.highs);
        this.outputSeriesByCode.put(this.lows.getDataSeries().getCode(), this.lows);
        this.outputSeriesByCode.put(this.closes.getDataSeries().getCode(), this.closes);
    }

    /**
     * Provides new or cached instance of {@link HeikinAshi} using specified settings.
     *
     * @param settings   the settings for the new/cached study instance
     * @return instance of {@link HeikinAshi} using specified settings
     */
    public static final HeikinAshi getInstance(final HeikinAshiSettings settings) {
        // The cast relies on the cache's buildStudyData creating only HeikinAshi objects.
        return (HeikinAshi) INSTANCES_CACHE.get(settings);
    }

    /**
     * @see com.veldefen.atas.framework.markets.StudyData#clearData()
     */
    @Override
    public void clearData() {
        // Empties the four output series in place, so the entries registered in outputSeriesByCode
        // still point at the same objects.
        this.opens.clear();
        this.highs.clear();
        this.lows.clear();
        this.closes.clear();
    }

    public DoubleSeries getCloses() {
        return this.closes;
    }

    public DoubleSeries getHighs() {
        return this.highs;
    }

    public DoubleSeries getLows() {
        return this.lows;
    }

    public DoubleSeries getOpens() {
        return this.opens;
    }

    @Override
    public String getSigniature() {
        return "";
    }

    /**
     * @see com.veldefen.atas.framework.markets.StudyData#getTimeStamps()
     */
    @Override
    public final DoubleSeries getTimeStamps() {
        // Delegates to the parent study named in the settings, so the four output series are
        // indexed against its time stamps rather than their own.
        return ((HeikinAshiSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        // Returns true as soon as any one of the four output series reports isValid.
        return this.opens.isValid() || this.highs.isValid() || this.lows.isValid() || this.closes.isValid();
    }

    /**
     * @see com.veldefen.atas.framework.markets.StudyData#rebuildData()
     */
    @Override
    public void rebuildData() {
        // Full recompute through the eight-argument compute, which clears all four outputs before
        // refilling them from the source series held by the settings.
        StudyAlgorithm.HA.compute(
                ((HeikinAshiSettings) this.getSettings()).getSourceOpens(), ((HeikinAshiSettings) this.getSettings()).getSourceHighs(),
                ((HeikinAshiSettings) this.getSettings()).getSourceLows(), ((HeikinAshiSettings) this.getSettings()).getSourceCloses(),
                this.opens, this.highs, this.lows, this.closes);
    }

    @Override
    public void release() {
        // Removes only the cache entry keyed by this study's settings; the output series are not
        // cleared here.
        INSTANCES_CACHE.remove((HeikinAshiSettings) this.getSettings());
    }

    /**
     * @see com.veldefen.atas.framework.markets.StudyData#updateData(boolean)
     */
    @Override
    public void updateData(final boolean isLastValueChanged) {
        // Incremental path where reverse offset 0 is the newest source bar. isLastValueChanged
        // decides whether compute appends a new output bar or writes it with add, and so whether
        // the previous candle is read from index 0 or 1.
        StudyAlgorithm.HA.compute(
                ((HeikinAshiSettings) this.getSettings()).getSourceOpens(), ((HeikinAshiSettings) this.getSettings()).getSourceHighs(),
                ((HeikinAshiSettings) this.getSettings()).getSourceLows(), ((HeikinAshiSettings) this.getSettings()).getSourceCloses(),
                this.opens, this.highs, this.lows, this.closes, 0, isLastValueChanged);
    }
}
