/*
 * Holds the two lines of the ITL study, itrend and lag, for one settings object, and recomputes
 * them from the settings' close series. Instances come from a shared StudyDataCache, whose
 * anonymous subclass builds them from ItlSettings, and release hands the settings back to it.
 * rebuildData replays the whole series, while updateData computes one point at index 0.
 */
package com.veldefen.atas.framework.markets.studies.itl;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Itl
	extends StudyData
{
	private final Duplicable itrend;
	private final Duplicable lag;

	private Itl( ItlSettings itlSettings ) {
		super( itlSettings );
		final QuoteSource quoteSourcePool = itlSettings.getChartData().getQuoteSource();
		// Both series come from the chart's QuoteSource with their output properties, and both are
		// registered, so each is published as an output.
		this.itrend = quoteSourcePool.getQuote( this, ItlProperty.getInstance().getOutputSeriesProperty( ItlProperty.OUTPUT_SERIES_ITREND ) );
		this.lag = quoteSourcePool.getQuote( this, ItlProperty.getInstance().getOutputSeriesProperty( ItlProperty.OUTPUT_SERIES_LAG ) );
		outputSeriesByCode.put( itrend.getDataSeries().getCode(), itrend );
		outputSeriesByCode.put( lag.getDataSeries().getCode(), lag );
	}

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData( final StudyDataSettings studySettings )
		{
			return buildStudyData( ( ItlSettings ) studySettings );
		}

		public Itl buildStudyData( final ItlSettings itlSettings )
		{
			return new Itl( itlSettings );
		}
	};

	/**
	 * The cast relies on this cache's buildStudyData, which always returns an Itl for ItlSettings.
	 */
	public static final Itl getInstance( final ItlSettings itlSettings )
	{
		return ( Itl ) INSTANCES_CACHE.get( itlSettings );
	}

	@Override
	public void clearData()
	{
		itrend.clear();
		lag.clear();
	}

	public final DoubleSeries getItrend()
	{
		return itrend;
	}

	public final DoubleSeries getLag()
	{
		return lag;
	}

	@Override
	public final DoubleSeries getTimeStamps()
	{
		return ( ( ItlSettings ) getSettings() ).getParentStudy().getTimeStamps();
	}

	/**
	 * Only itrend is checked, because lag begins later, only once itrend has reached its warm-up
	 * length.
	 */
	public boolean isEmpty() {
		return itrend.isEmpty();
	}

	@Override
	public void rebuildData()
	{
		// Full recompute: the algorithm clears both series and replays every close.
		StudyAlgorithm.ITL.compute( ( ( ItlSettings ) getSettings() ).getSourceCloses(), ( ( ItlSettings ) getSettings() ).getAlpha(), itrend, lag );
	}

	@Override
	public void release()
	{
		INSTANCES_CACHE.remove( ( ItlSettings ) getSettings() );
	}

	@Override
	public void updateData( final boolean reverse )
	{
		// reverse decides whether both series get the new value appended or added.
		StudyAlgorithm.ITL.compute( ( ( ItlSettings ) getSettings() ).getSourceCloses(), ( ( ItlSettings ) getSettings() ).getAlpha(), itrend, lag, 0, reverse );
	}
}
