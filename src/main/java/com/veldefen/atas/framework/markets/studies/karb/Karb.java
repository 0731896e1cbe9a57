/*
 * Exposes three plotted series, high, low and oscillator, computed from a closes series. Three
 * unplotted working series hold the short average, long average and smoothed oscillator between
 * updates. Instances are shared per settings object through a static cache: getInstance looks one
 * up, the cache's build hook calls the private constructor, and release removes it. rebuildData
 * and updateData pass the settings values and all six series to the KARB algorithm. rebuildData
 * recomputes everything, while updateData computes only index 0.
 */
package com.veldefen.atas.framework.markets.studies.karb;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Karb extends StudyData
{
	//
	// Part 1 - Static Definitions
	//

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
	{
		// Narrows the generic settings to KarbSettings; any other settings type fails with
		// ClassCastException.
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings)
		{
			return buildStudyData((KarbSettings) settings);
		}

		public Karb buildStudyData(final KarbSettings settings)
		{
			return new Karb(settings);
		}
	};

	public static final Karb getInstance(final KarbSettings settings)
	{
		return (Karb) INSTANCES_CACHE.get(settings);
	}


	//
	// Part 2 - Instance Definitions
	//

	private final Duplicable     high;
	private final Duplicable     low;
	private final Duplicable     oscillator;

	/**
	 * The algorithm reads each step's previous short average, long average and smoothed value from
	 * these series, so their contents decide where the averages resume.
	 */
	private final Duplicable     tempSyncShort;
	private final Duplicable     tempSyncLong;
	private final Duplicable     tempSyncMulti;

	/**
	 * All six series are cleared together. Clearing only the outputs would leave old state that
	 * the next update would read as its previous values.
	 */
	@Override
	public void clearData()
	{
		high.clear();
		low.clear();
		oscillator.clear();

		tempSyncShort.clear();
		tempSyncLong.clear();
		tempSyncMulti.clear();
	}

	public DoubleSeries getHigh()
	{
		return high;
	}

	public DoubleSeries getLow()
	{
		return low;
	}

	public DoubleSeries getOscillator()
	{
		return oscillator;
	}

	@Override
	public final DoubleSeries getTimeStamps()
	{
		return ((KarbSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	/**
	 * Emptiness is judged by the high series alone.
	 */
	public boolean isEmpty()
	{
		return high.isEmpty();
	}

	@Override
	public void rebuildData()
	{
		// The argument order must follow the algorithm's signature: longLeg, shortLeg, multiW,
		// multiLeg, then the three working series and the three outputs.
		StudyAlgorithm.KARB.compute(((KarbSettings) getSettings()).getSourceCloses(),
		                            ((KarbSettings) getSettings()).getLongLeg(),
		                            ((KarbSettings) getSettings()).getShortLeg(),
		                            ((KarbSettings) getSettings()).getMultiW(),
		                            ((KarbSettings) getSettings()).getMultiLeg(),
		                            tempSyncShort,
		                            tempSyncLong,
		                            tempSyncMulti,
		                            high,
		                            low,
		                            oscillator);
	}

	@Override
	public void release()
	{
		INSTANCES_CACHE.remove((KarbSettings) getSettings());
	}

	@Override
	public void updateData(final boolean fillPast)
	{
		// Only index 0 is computed. fillPast chooses between append and add, and between reading
		// previous state from value() or from valueAt(1).
		StudyAlgorithm.KARB.compute(((KarbSettings) getSettings()).getSourceCloses(),
		                            ((KarbSettings) getSettings()).getLongLeg(),
		                            ((KarbSettings) getSettings()).getShortLeg(),
		                            ((KarbSettings) getSettings()).getMultiW(),
		                            ((KarbSettings) getSettings()).getMultiLeg(),
		                            tempSyncShort,
		                            tempSyncLong,
		                            tempSyncMulti,
		                            high,
		                            low,
		                            oscillator,
		                            0,
		                            fillPast);
	}


	//
	// Part 3 - Constructors Definitions
	//

	private Karb(final KarbSettings settings)
	{
		super(settings);
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		high = quoteSource.getQuote(this, KarbProperty.getInstance().getOutputSeriesProperty(KarbProperty.OUTPUT_SERIES_HIGH));
		low = quoteSource.getQuote(this, KarbProperty.getInstance().getOutputSeriesProperty(KarbProperty.OUTPUT_SERIES_LOW));
		oscillator = quoteSource.getQuote(this, KarbProperty.getInstance().getOutputSeriesProperty(KarbProperty.OUTPUT_SERIES_OSCILLATOR));
		// A null property gives working series that are not registered below, so they never appear
		// among the study's outputs.
		tempSyncShort = quoteSource.getQuote(this, null);
		tempSyncLong = quoteSource.getQuote(this, null);
		tempSyncMulti = quoteSource.getQuote(this, null);

		// Each plotted series is registered under its data-series code.
		outputSeriesByCode.put(high.getDataSeries().getCode(), high);
		outputSeriesByCode.put(low.getDataSeries().getCode(), low);
		outputSeriesByCode.put(oscillator.getDataSeries().getCode(), oscillator);
	}
}
