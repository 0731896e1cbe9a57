/*
 * Supplies the SCCI study's output data for one settings object; instances come only from
 * getInstance, which looks them up in a static cache whose factory calls the private constructor.
 * Each instance holds the published scci and trigger series plus a scratch series for intermediate
 * CCI values, all obtained from the chart's quote source. rebuildData recomputes everything from
 * the settings' highs, lows, closes and period, updateData computes just the point at index 0, and
 * release drops the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.scci;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Scci
    extends StudyData
{
    // INSTANCES_CACHE
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
    {
        // The factory casts to ScciSettings, so the cache must only be handed settings of that
        // type.
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings)
        {
            return new Scci((ScciSettings) settings);
        }
    };

    // QUOTES
    private final Duplicable scci;
    private final Duplicable trigger;

    // TEMP QUOTES
    private final Duplicable tempCci;

    // CONSTRUCTOR
    private Scci(final ScciSettings settings)
    {
        super(settings);

        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        
        scci = quoteSource.getQuote(this, ScciProperty.getInstance().getOutputSeriesProperty(ScciProperty.OUTPUT_SERIES_SCCI));
        trigger = quoteSource.getQuote(this, ScciProperty.getInstance().getOutputSeriesProperty(ScciProperty.OUTPUT_SERIES_TRIGGER));
        // Requested with no series property and, unlike the other two, never registered in
        // outputSeriesByCode; it only carries the CCI values that the algorithm reads back.
        tempCci = quoteSource.getQuote(this, null);
        
        this.outputSeriesByCode.put(scci.getDataSeries().getCode(), scci);
        this.outputSeriesByCode.put(trigger.getDataSeries().getCode(), trigger);
    }

    // GET INSTANCE
    public static final Scci getInstance(final ScciSettings settings)
    {
        return (Scci) INSTANCES_CACHE.get(settings);
    }
    
    // CLEAR DATA
    @Override
    public void clearData()
    {
        scci.clear();
        trigger.clear();
        tempCci.clear();
    }

    // GET SCCI
    public DoubleSeries getScci()
    {
        return scci;
    }

    // GET TIMESTAMPS
    @Override
    public final DoubleSeries getTimeStamps()
    {
        // No timestamps are kept here; the parent study named in the settings supplies them.
        return ((ScciSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    // GET Trigger
    public DoubleSeries getTrigger()
    {
        return trigger;
    }

    // IS EMPTY
    public boolean isEmpty()
    {
        // Only scci is checked, because trigger is filled one or two points later and can be empty
        // while scci is not.
        return scci.isEmpty();
    }

    // REBUILD DATA
    @Override
    public void rebuildData()
    {
        StudyAlgorithm.SCCI.compute
            (
                ((ScciSettings) getSettings()).getSourceHighs(), 
                ((ScciSettings) getSettings()).getSourceLows(), 
                ((ScciSettings) getSettings()).getSourceCloses(),
                ((ScciSettings) getSettings()).getPeriod(),
                this.tempCci, 
                this.scci, 
                this.trigger
            );
    }

    // RELEASE DATA
    @Override
    public void release()
    {
        INSTANCES_CACHE.remove((ScciSettings) getSettings());
    }

    // UPDATE DATA
    @Override
    public void updateData(final boolean append)
    {
        // Index 0 is the newest bar, the last one the rebuild loop visits; the caller's append
        // flag is passed straight through.
        StudyAlgorithm.SCCI.compute
            (
                ((ScciSettings) getSettings()).getSourceHighs(), 
                ((ScciSettings) getSettings()).getSourceLows(), 
                ((ScciSettings) getSettings()).getSourceCloses(),
                ((ScciSettings) getSettings()).getPeriod(),
                this.tempCci, 
                this.scci, 
                this.trigger, 
                0, 
                append
            );
    }
}
