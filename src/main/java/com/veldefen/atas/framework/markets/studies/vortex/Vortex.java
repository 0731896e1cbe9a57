/*
 * Keeps a cached Vortex study with two output series, up and down, both taken from the chart's
 * quote source and registered by series code. Instances come only from getInstance because the
 * constructor is private, and StudyDataCache keys them by VortexSettings, with release dropping
 * the entry. rebuildData recomputes both series from the highs, lows, closes and period in the
 * settings, while updateData recomputes index 0 only and passes its clear flag as the last
 * argument.
 */
package com.veldefen.atas.framework.markets.studies.vortex;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Vortex extends StudyData {

    /**
     * The untyped override casts to VortexSettings, so any other settings type fails with a
     * ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((VortexSettings) settings);
        }

        public Vortex buildStudyData(final VortexSettings settings) {
            return new Vortex(settings);
        }

    };
    private final Duplicable up;
    private final Duplicable down;

    private Vortex(final VortexSettings settings) {
        super(settings);
        final QuoteSource datSource = settings.getChartData().getQuoteSource();
        up = datSource.getQuote(this, VortexProperty.getInstance().getOutputSeriesProperty(VortexProperty.OUTPUT_SERIES_UP));
        down = datSource.getQuote(this, VortexProperty.getInstance().getOutputSeriesProperty(VortexProperty.OUTPUT_SERIES_DOWN));
        outputSeriesByCode.put(this.up.getDataSeries().getCode(), this.up);
        outputSeriesByCode.put(this.down.getDataSeries().getCode(), this.down);
    }

    public final static Vortex getInstance(final VortexSettings vortexSettings) {
        return (Vortex) INSTANCES_CACHE.get(vortexSettings);
    }

    @Override
    public void clearData() {
        this.up.clear();
        this.down.clear();
    }

    public DoubleSeries getDown() {
        return this.down;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Time stamps come from the parent study, and this study stores none of its own.
        return ((VortexSettings) getSettings()).getParentStudy().getTimeStamps();
    }
    
    public DoubleSeries getUp() {
        return this.up;
    }

    public boolean isEmpty() {
        // Only up is checked. VortexAlgo writes or skips up and down together, so when it fills
        // them both have the same length.
        return this.up.isEmpty();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.VORTEX.compute(
                ((VortexSettings) getSettings()).getSourceHighs(),
                ((VortexSettings) getSettings()).getSourceLows(),
                ((VortexSettings) getSettings()).getSourceCloses(),
                ((VortexSettings) getSettings()).getPeriod(),
                this.up, this.down);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((VortexSettings) getSettings());
    }

    @Override
    public void updateData(final boolean clear) {
        StudyAlgorithm.VORTEX.compute(
                ((VortexSettings) getSettings()).getSourceHighs(),
                ((VortexSettings) getSettings()).getSourceLows(),
                ((VortexSettings) getSettings()).getSourceCloses(),
                ((VortexSettings) getSettings()).getPeriod(),
                this.up, this.down,
                0, clear);
    }
}
