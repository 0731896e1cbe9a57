/*
 * Exposes Williams %R as a cached StudyData with one output series, computed from the close, high
 * and low series and the period held in WilliamsRSettings. The static cache builds instances per
 * settings key. rebuildData recomputes everything, updateData computes only index 0, and release
 * removes the cache entry.
 */
package com.veldefen.atas.framework.markets.studies.williamsr;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

@SuppressWarnings("boxing")
public class WilliamsR extends StudyData
{

	/**
	 * Its builder casts the generic settings to WilliamsRSettings, so another settings type raises
	 * ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
	{
		@Override
		public StudyData buildStudyData( final StudyDataSettings settings )
		{
			return buildStudyData( (WilliamsRSettings) settings );
		}

		public WilliamsR buildStudyData( final WilliamsRSettings settings )
		{
			return new WilliamsR( settings );
		}
	};

	public final static WilliamsR getInstance( final WilliamsRSettings settings )
	{
		return (WilliamsR) WilliamsR.INSTANCES_CACHE.get( settings );
	}

	private final Duplicable main;

	public WilliamsR( final WilliamsRSettings settings )
	{
		super( settings );

		// The output series is obtained from the chart's quote source for this study and the
		// "main" output property. It is then registered by its series code in the inherited map.
		this.main = settings.getChartData().getQuoteSource().getQuote( this, WilliamsRProperty.getInstance().getOutputSeriesProperty( WilliamsRProperty.OUTPUT_SERIES_MAIN ) );

		this.outputSeriesByCode.put( this.main.getDataSeries().getCode(), this.main );
	}

	@Override
	public void clearData()
	{
		this.main.clear();
	}

	public final Duplicable getMain()
	{
		return this.main;
	}

	@Override
	public final DoubleSeries getTimeStamps()
	{
		return ((WilliamsRSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty()
	{
		return this.main.isEmpty();
	}

	@Override
	public void rebuildData()
	{
		// Arguments go in the order closes, highs, lows, period, which differs from the WCP
		// study's highs, lows, closes.
		StudyAlgorithm.WILLIAMSR.compute( ((WilliamsRSettings) getSettings()).getSourceCloses(), ((WilliamsRSettings) getSettings()).getSourceHighs(), ((WilliamsRSettings) getSettings()).getSourceLows(), ((WilliamsRSettings) getSettings()).getPeriod(), this.main );
	}

	@Override
	public void release()
	{
		INSTANCES_CACHE.remove( (WilliamsRSettings) getSettings() );
	}

	@Override
	public void updateData( final boolean updateLast )
	{
		// Only index 0 is computed. updateLast becomes isAppend, choosing append when true and add
		// when false.
		StudyAlgorithm.WILLIAMSR.compute( ((WilliamsRSettings) getSettings()).getSourceCloses(), ((WilliamsRSettings) getSettings()).getSourceHighs(), ((WilliamsRSettings) getSettings()).getSourceLows(), ((WilliamsRSettings) getSettings()).getPeriod(), this.main, 0, updateLast );
	}

}
