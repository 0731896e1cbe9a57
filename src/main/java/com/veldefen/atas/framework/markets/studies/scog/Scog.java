/*
 * Supplies SCOG study data for one settings object, built only through getInstance from a static
 * cache whose factory calls the private constructor. Each instance holds scog and trigger series
 * taken from the chart's quote source and registers both by code; rebuildData recomputes them from
 * the settings' closes and period, updateData handles index 0 only, and release removes the
 * instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.scog;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Scog
    extends StudyData
{
    // INSTANCES_CACHE
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
    {
        // The factory casts to ScogSettings, so the cache must only receive settings of that type.
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings)
        {
            return new Scog((ScogSettings) settings);
        }
    };

    // QUOTES
    private final Duplicable scog;
    private final Duplicable trigger;

    // CONSTRUCTOR
    private Scog(final ScogSettings settings)
    {
        super(settings);

        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        
        scog = quoteSource.getQuote(this, ScogProperty.getInstance().getOutputSeriesProperty(ScogProperty.OUTPUT_SERIES_SCOG));
        trigger = quoteSource.getQuote(this, ScogProperty.getInstance().getOutputSeriesProperty(ScogProperty.OUTPUT_SERIES_TRIGGER));
        
        // Both series are registered by their data series codes so they can be found through
        // outputSeriesByCode.
        this.outputSeriesByCode.put(scog.getDataSeries().getCode(), scog);
        this.outputSeriesByCode.put(trigger.getDataSeries().getCode(), trigger);
    }

    // GET INSTANCE
    public static final Scog getInstance(final ScogSettings settings)
    {
        return (Scog) INSTANCES_CACHE.get(settings);
    }
    
    // CLEAR DATA
    @Override
    public void clearData()
    {
        scog.clear();
        trigger.clear();
    }

    // GET SCOG
    public DoubleSeries getScog()
    {
        return scog;
    }

    // GET TIMESTAMPS
    @Override
    public final DoubleSeries getTimeStamps()
    {
        // Timestamps come from the parent study named in the settings; none are stored here.
        return ((ScogSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    // GET Trigger
    public DoubleSeries getTrigger()
    {
        return trigger;
    }

    // IS EMPTY
    public boolean isEmpty()
    {
        // Only scog is checked; trigger can lag it when a trigger value works out NaN.
        return scog.isEmpty();
    }

    // REBUILD DATA
    @Override
    public void rebuildData()
    {
        StudyAlgorithm.SCOG.compute
            (
                ((ScogSettings) getSettings()).getSourceCloses(),
                ((ScogSettings) getSettings()).getPeriod(), 
                this.scog,
                this.trigger
            );
    }

    // RELEASE DATA
    @Override
    public void release()
    {
        INSTANCES_CACHE.remove((ScogSettings) getSettings());
    }

    // UPDATE DATA
    @Override
    public void updateData(final boolean append)
    {
        // Index 0 is the newest bar, the final one the rebuild loop visits.
        StudyAlgorithm.SCOG.compute
            (
                ((ScogSettings) getSettings()).getSourceCloses(),
                ((ScogSettings) getSettings()).getPeriod(),
                this.scog,
                this.trigger, 
                0,
                append
            );
    }
}
