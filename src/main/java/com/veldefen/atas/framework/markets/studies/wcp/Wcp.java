/*
 * Exposes a weighted-close study as a cached StudyData with one output series, filled by the WCP
 * algorithm from the high, low and close series held in WcpSettings. Instances come from a static
 * cache keyed by settings. rebuildData recomputes the whole series, updateData computes only index
 * 0, and release drops the cache entry.
 */
package com.veldefen.atas.framework.markets.studies.wcp;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

@SuppressWarnings({ "unused", "boxing" })
public class Wcp extends StudyData
{
    // Shared per-class cache. Its generic builder casts the settings to WcpSettings, so any other
    // settings type fails with ClassCastException.
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
    {
        @Override
        public StudyData buildStudyData( final StudyDataSettings settings )
        {
            return buildStudyData( (WcpSettings) settings );
        }

        public Wcp buildStudyData( final WcpSettings settings )
        {
            return new Wcp( settings, null );
        }

    };

    public final static Wcp getInstance( final WcpSettings settings )
    {
        return (Wcp) Wcp.INSTANCES_CACHE.get( settings );
    }

    private final Duplicable main;

    // The second argument is not read; the cache's builder passes null.
    public Wcp( final WcpSettings settings, final Wcp wcp )
    {
        this( settings );
    }

    private Wcp( final WcpSettings settings )
    {
        super( settings );
        // The output series comes from the chart's quote source, keyed by this study and the
        // "main" output property. It is then registered under its own series code in the inherited
        // map.
        this.main = settings.getChartData().getQuoteSource().getQuote( this, WcpProperty.getInstance().getOutputSeriesProperty( WcpProperty.OUTPUT_SERIES_MAIN ) );

        this.outputSeriesByCode.put( this.main.getDataSeries().getCode(), this.main );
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
        return ((WcpSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty()
    {
        return this.main.isEmpty();
    }

    @Override
    public void rebuildData()
    {
        StudyAlgorithm.WCP.compute( ((WcpSettings) getSettings()).getSourceHighs(), ((WcpSettings) getSettings()).getSourceLows(), ((WcpSettings) getSettings()).getSourceCloses(), this.main );
    }

    @Override
    public void release()
    {
        INSTANCES_CACHE.remove( (WcpSettings) getSettings() );
    }

    @Override
    public void updateData( final boolean updateLast )
    {
        // Computes only index 0. updateLast is passed as isAppend, so true calls append on the
        // series and false calls add.
        StudyAlgorithm.WCP.compute( ((WcpSettings) getSettings()).getSourceHighs(), ((WcpSettings) getSettings()).getSourceLows(), ((WcpSettings) getSettings()).getSourceCloses(), this.main, 0, updateLast );
    }
}
