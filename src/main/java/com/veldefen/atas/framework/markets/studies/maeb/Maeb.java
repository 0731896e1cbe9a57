/*
 * Keeps one cached study per settings object, holding three output series, up, main and low,
 * computed by StudyAlgorithm.MAEB from the settings' closes, envelope period and band distance.
 * rebuildData recomputes all of them, while updateData handles only the newest point. getInstance
 * and release add and remove the instance in a cache keyed by its settings.
 */
package com.veldefen.atas.framework.markets.studies.maeb;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Maeb extends StudyData {
    /**
     * The cache creates instances through the private constructor; a settings object of any type
     * other than MaebSettings fails the cast with ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(StudyDataSettings studyDataSettings) {
            return buildStudyData((MaebSettings) studyDataSettings);
        }

        public Maeb buildStudyData(MaebSettings studyDataSettings) {
            return new Maeb(studyDataSettings);
        }
    };

    private final Duplicable up;
    private final Duplicable main;
    private final Duplicable low;

    /**
     * Each output is requested from the chart's quote source by its property and registered in
     * outputSeriesByCode under its series code, which is how the three bands are found by code.
     */
    private Maeb(MaebSettings studyDataSettings) {
        super(studyDataSettings);
        final QuoteSource quoteSource = studyDataSettings.getChartData().getQuoteSource();
        this.up = quoteSource.getQuote(this, MaebProperty.getInstance().getOutputSeriesProperty(MaebProperty.OUTPUT_SERIES_UP));
        this.main = quoteSource.getQuote(this, MaebProperty.getInstance().getOutputSeriesProperty(MaebProperty.OUTPUT_SERIES_MAIN));
        this.low = quoteSource.getQuote(this, MaebProperty.getInstance().getOutputSeriesProperty(MaebProperty.OUTPUT_SERIES_LOW));

        this.outputSeriesByCode.put(this.up.getDataSeries().getCode(), this.up);
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
        this.outputSeriesByCode.put(this.low.getDataSeries().getCode(), this.low);
    }

    public static final Maeb getInstance(MaebSettings studyDataSettings) {
        return (Maeb) INSTANCES_CACHE.get(studyDataSettings);
    }

    @Override
    public void clearData() {
        this.up.clear();
        this.main.clear();
        this.low.clear();
    }

    public DoubleSeries getLow() {
        return this.low;
    }

    public DoubleSeries getMain() {
        return this.main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Timestamps are those of the parent study in the settings, the axis the three bands line
        // up with.
        return ((MaebSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public DoubleSeries getUp() {
        return this.up;
    }

    public boolean isEmpty() {
        // Checking up alone is enough, because every compute step writes to all three series
        // together or to none.
        return this.up.isEmpty();
    }

    @Override
    public void rebuildData() {
        // The six-argument overload clears the bands and replays every shift from oldest to
        // newest.
        StudyAlgorithm.MAEB.compute(((MaebSettings) this.getSettings()).getSourceCloses(), ((MaebSettings) this.getSettings()).getEnvelopePeriod(),
                ((MaebSettings) this.getSettings()).getBandDistance(), this.up, this.main, this.low);
    }

    @Override
    public void release() {
        Maeb.INSTANCES_CACHE.remove((MaebSettings) getSettings());
    }

    @Override
    public void updateData(boolean firstTime) {
        // firstTime acts as the forward flag, choosing append on the first update and add after
        // that.
        StudyAlgorithm.MAEB.compute(((MaebSettings) this.getSettings()).getSourceCloses(), ((MaebSettings) this.getSettings()).getEnvelopePeriod(),
                ((MaebSettings) this.getSettings()).getBandDistance(), this.up, this.main, this.low, 0, firstTime);
    }
}
