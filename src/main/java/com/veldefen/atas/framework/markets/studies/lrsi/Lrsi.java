/*
 * Holds the output series of a Laguerre RSI study and drives its computation through
 * StudyAlgorithm.LRSI. Instances are created only by the anonymous StudyDataCache, whose
 * buildStudyData calls the private constructor; callers fetch them with getInstance, and release
 * drops them from that cache. The constructor asks the chart's QuoteSource for one published main
 * series and four unpublished filter-state series. rebuildData recomputes everything, while
 * updateData touches only the newest point, and both hand all five series to the algorithm so
 * filter state and output stay aligned.
 */
package com.veldefen.atas.framework.markets.studies.lrsi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Lrsi extends StudyData
{
    
    /**
     * The framework-facing overload casts to LrsiSettings, so building with settings of another
     * study fails with a ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
    {
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings)
        {
            return buildStudyData((LrsiSettings) settings);
        }
        
        public Lrsi buildStudyData(final LrsiSettings settings)
        {
            return new Lrsi(settings);
        }
    };
    
    private final Duplicable main;
    
    /**
     * Filter stages carried between points: each step reads the previous point's four values from
     * here, so they must always be kept in step with main.
     */
    private final Duplicable tempL0;
    private final Duplicable tempL1;
    private final Duplicable tempL2;
    private final Duplicable tempL3;
    
    /**
     * @param settings
     */
    private Lrsi(final LrsiSettings settings)
    {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        this.main = quoteSource.getQuote(this, LrsiProperty.getInstance().getOutputSeriesProperty(LrsiProperty.OUTPUT_SERIES_MAIN));
        // A null property leaves these series without a display definition, and they are not
        // registered below, so only main is exposed.
        this.tempL0 = quoteSource.getQuote(this, null);
        this.tempL1 = quoteSource.getQuote(this, null);
        this.tempL2 = quoteSource.getQuote(this, null);
        this.tempL3 = quoteSource.getQuote(this, null);
        
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }
    
    public static final Lrsi getInstance(final LrsiSettings settings)
    {
        final Lrsi lrsi = (Lrsi) INSTANCES_CACHE.get(settings);
        
        return lrsi;
    }
    
    @Override
    public void clearData()
    {
        // Clearing the filter series together with main matters, because a later updateData would
        // otherwise start from stale filter values.
        this.main.clear();
        this.tempL0.clear();
        this.tempL1.clear();
        this.tempL2.clear();
        this.tempL3.clear();
    }
    
    /**
     * @return the main
     */
    public final DoubleSeries getMain()
    {
        return this.main;
    }
    
    /**
     * @return the timeStamps
     */
    @Override
    public final DoubleSeries getTimeStamps()
    {
        // Time stamps are not stored here; they are borrowed from the parent study recorded in the
        // settings.
        return ((LrsiSettings) getSettings()).getParentStudy().getTimeStamps();
    }
    
    public boolean isEmpty()
    {
        return this.main.isEmpty();
    }
    
    @Override
    public void rebuildData()
    {
        // Full recompute: the algorithm clears all five series itself and then walks from the
        // oldest source point down to index 0.
        StudyAlgorithm.LRSI.compute(((LrsiSettings) getSettings()).getSourceCloses(), ((LrsiSettings) getSettings()).getGama(),
                this.tempL0, this.tempL1, this.tempL2, this.tempL3, this.main);
    }
    
    @Override
    public void release()
    {
        INSTANCES_CACHE.remove((LrsiSettings) getSettings());
    }
    
    @Override
    public void updateData(final boolean append)
    {
        // Computes only index 0; append is passed on as addTS, so true adds a new point and false
        // recomputes the newest one.
        StudyAlgorithm.LRSI.compute(((LrsiSettings) getSettings()).getSourceCloses(), ((LrsiSettings) getSettings()).getGama(),
                this.tempL0, this.tempL1, this.tempL2, this.tempL3, this.main, 0, append);
    }
}
