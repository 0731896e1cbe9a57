/*
 * Lri publishes one output series, main, for the LRI study and shares instances through a static
 * cache keyed by LriSettings. The constructor asks the chart's quote source for a main series
 * owned by this study and registers it in outputSeriesByCode under that series' own code.
 * rebuildData passes the whole closes series and the period to StudyAlgorithm.LRI, while
 * updateData asks it to recompute only offset 0. Both read their inputs from getSettings, which
 * must hold an LriSettings. Time stamps come from the parent study, and release removes the entry
 * for these settings from the cache.
 */
package com.veldefen.atas.framework.markets.studies.lri;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Lri extends StudyData
{

    /**
     * The builder casts each settings object to LriSettings, so passing any other
     * StudyDataSettings type fails with a ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
    {

        @Override
        public StudyData buildStudyData(StudyDataSettings settings)
        {
            return buildStudyData((LriSettings) settings);
        }

        public Lri buildStudyData(LriSettings settings)
        {
            return new Lri(settings);
        }

    };

    public static final Lri getInstance(LriSettings settings)
    {
        return (Lri) INSTANCES_CACHE.get(settings);
    }

    private final Duplicable main;

    private Lri(LriSettings settings)
    {
        super(settings);
        this.main = settings.getChartData().getQuoteSource().getQuote(this, LriProperty.getInstance().getOutputSeriesProperty(LriProperty.OUTPUT_SERIES_MAIN));
        outputSeriesByCode.put(this.main.getDataSeries().getCode(),this.main);
    }

    @Override
    public void clearData()
    {
        this.main.clear();
    }

    public final DoubleSeries getMain()
    {
        return this.main;
    }

    @Override
    public final DoubleSeries getTimeStamps()
    {
        return ((LriSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty()
    {
        return this.main.isEmpty();
    }

    @Override
    public void rebuildData()
    {
        StudyAlgorithm.LRI.compute(((LriSettings) getSettings()).getSourceCloses(), 
                                     ((LriSettings) getSettings()).getPeriod(), 
                                     this.main);
    }

    @Override
    public void release()
    {
        INSTANCES_CACHE.remove((LriSettings) getSettings());
    }

    @Override
    public void updateData(boolean addedNewPoint)
    {
        StudyAlgorithm.LRI.compute(((LriSettings) getSettings()).getSourceCloses(), 
                                     ((LriSettings) getSettings()).getPeriod(), 
                                     this.main, 0, addedNewPoint);
    }
}
