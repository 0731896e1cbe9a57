/*
 * Holds a study line that takes RSI of the settings' close series, smooths it and squashes it into
 * the range -1 to 1, and recomputes it on request. Instances come from a shared StudyDataCache,
 * whose anonymous subclass builds them from IftrsiSettings, and release hands the same settings
 * back to that cache. Four scratch series (average gain, average loss, scaled RSI, smoothed RSI)
 * and the main output all come from the chart's QuoteSource. rebuildData and updateData pass all
 * five to the IFTRSI algorithm, which extends them together.
 */
package com.veldefen.atas.framework.markets.studies.iftrsi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Iftrsi
	extends StudyData
{
	private final Duplicable tempAverageGain;
	private final Duplicable tempAverageLoss;
	private final Duplicable tempRSI;
	private final Duplicable tempWma;
	private final Duplicable main;

	private Iftrsi( IftrsiSettings iftrsiSettings ) {
		super( iftrsiSettings );
		final QuoteSource quoteSourcePool = iftrsiSettings.getChartData().getQuoteSource();
		// The scratch series get a null series property, unlike main. They are never put in
		// outputSeriesByCode, so main is the only series published as an output.
		this.tempAverageGain = quoteSourcePool.getQuote( this, null );
		this.tempAverageLoss = quoteSourcePool.getQuote( this, null );
		this.tempRSI = quoteSourcePool.getQuote( this, null );
		this.tempWma = quoteSourcePool.getQuote( this, null );
		this.main = quoteSourcePool.getQuote( this, IftrsiProperty.getInstance().getOutputSeriesProperty( IftrsiProperty.OUTPUT_SERIES_MAIN ) );
		outputSeriesByCode.put( main.getDataSeries().getCode(), main );
	}



	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData( final StudyDataSettings studySettings )
		{
			return buildStudyData( ( IftrsiSettings ) studySettings );
		}

		public Iftrsi buildStudyData( final IftrsiSettings iftrsiSettings )
		{
			return new Iftrsi( iftrsiSettings );
		}
	};

	/**
	 * The cast relies on this cache's buildStudyData, which always returns an Iftrsi for
	 * IftrsiSettings.
	 */
	public static final Iftrsi getInstance( final IftrsiSettings iftrsiSettings )
	{
		return ( Iftrsi ) INSTANCES_CACHE.get( iftrsiSettings );
	}



	@Override
	public void clearData()
	{
		// All five series are cleared together because the per-point compute extends the scratch
		// series alongside main, and a partial clear would mix old and new values.
		main.clear();
		tempAverageGain.clear();
		tempAverageLoss.clear();
		tempRSI.clear();
		tempWma.clear();
	}

	public final DoubleSeries getMain()
	{
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps()
	{
		return ( ( IftrsiSettings ) getSettings() ).getParentStudy().getTimeStamps();
	}

	/**
	 * Only main is checked, and scratch series can hold values while it is still empty, since main
	 * needs period + smoothedPeriod closes before its first value.
	 */
	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData()
	{
		// Full recompute: the algorithm clears every series itself and walks the whole close
		// series again.
		StudyAlgorithm.IFTRSI.compute( ( ( IftrsiSettings ) getSettings() ).getSourceCloses(), ( ( IftrsiSettings ) getSettings() ).getPeriod(), ( ( IftrsiSettings ) getSettings() ).getSmoothedPeriod(), tempAverageGain, tempAverageLoss, tempRSI, tempWma, main );
	}

	@Override
	public void release()
	{
		INSTANCES_CACHE.remove( ( IftrsiSettings ) getSettings() );
	}

	@Override
	public void updateData( final boolean reverse )
	{
		// Incremental step for index 0 only; reverse makes the algorithm append rather than add.
		StudyAlgorithm.IFTRSI.compute( ( ( IftrsiSettings ) getSettings() ).getSourceCloses(), ( ( IftrsiSettings ) getSettings() ).getPeriod(), ( ( IftrsiSettings ) getSettings() ).getSmoothedPeriod(), tempAverageGain, tempAverageLoss, tempRSI, tempWma, main, 0, reverse );
	}
}
