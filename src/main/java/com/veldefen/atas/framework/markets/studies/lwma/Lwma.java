/*
 * Holds the output series of a linearly weighted moving average study and drives its computation
 * through StudyAlgorithm.LWMA. Instances come from the anonymous StudyDataCache through
 * getInstance and are removed from it by release. One main series is taken from the chart's
 * QuoteSource and published by its code. rebuildData recomputes the whole series, while updateData
 * computes only the newest point and appends or rewrites it.
 */
package com.veldefen.atas.framework.markets.studies.lwma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Lwma extends StudyData
{
    
    /**
     * Casting in the generic overload ties the cache to LwmaSettings; other settings types fail
     * with a ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
    {
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings)
        {
            return buildStudyData((LwmaSettings) settings);
        }
        
        public Lwma buildStudyData(final LwmaSettings settings)
        {
            return new Lwma(settings);
        }
    };
    
    private final Duplicable main;
    
    /**
     * @param settings
     */
    private Lwma(final LwmaSettings settings)
    {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        this.main = quoteSource.getQuote(this, LwmaProperty.getInstance().getOutputSeriesProperty(LwmaProperty.OUTPUT_SERIES_MAIN));
        
        // Registering main by its data series code is what exposes it as the study's output.
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }
    
    public static final Lwma getInstance(final LwmaSettings settings)
    {
        final Lwma lwma = (Lwma) INSTANCES_CACHE.get(settings);
        
        return lwma;
    }
    
    @Override
    public void clearData()
    {
        this.main.clear();
    }
    
    /**
     * @return the main
     */
    public DoubleSeries getMain()
    {
        return this.main;
    }
    
    /**
     * @return the timeStamps
     */
    @Override
    public final DoubleSeries getTimeStamps()
    {
        // Time stamps come from the parent study named in the settings, so this study stores none
        // of its own.
        return ((LwmaSettings) getSettings()).getParentStudy().getTimeStamps();
    }
    
    public boolean isEmpty()
    {
        return this.main.isEmpty();
    }
    
    @Override
    public void rebuildData()
    {
        // The full compute clears main and refills it for every index that has a full period of
        // source data.
        StudyAlgorithm.LWMA.compute(((LwmaSettings) getSettings()).getSourceCloses(), ((LwmaSettings) getSettings()).getPeriod(), this.main);
    }
    
    @Override
    public void release()
    {
        INSTANCES_CACHE.remove((LwmaSettings) getSettings());
    }
    
    @Override
    public void updateData(final boolean append)
    {
        // Computes index 0 only; if fewer than period source points exist, nothing is written.
        StudyAlgorithm.LWMA.compute(((LwmaSettings) getSettings()).getSourceCloses(), ((LwmaSettings) getSettings()).getPeriod(), this.main, 0,
                append);
    }
}
