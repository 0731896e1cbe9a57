/*
 * Exposes a study whose main series is an EMA-smoothed, per-bar value computed from high, low and
 * volume series by the EOM algorithm. As with Ema, instances are created only by a static cache
 * keyed by settings and removed from it by release. Two series are held, an internal raw series
 * and the registered main output, and both are handed to every compute call together. rebuildData
 * recomputes everything, and updateData handles index 0 only.
 */
package com.veldefen.atas.framework.markets.studies.eom;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Eom 
	extends StudyData
{
	/**
	 * The generic override casts to EomSettings, so any other settings type fails with
	 * ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() 
		{
			@Override
			public StudyData buildStudyData(final StudyDataSettings settings) 
			{
				return buildStudyData((EomSettings)settings);		
			}
			
			public Eom buildStudyData(EomSettings settings)
			{
				return new Eom(settings);
			}
		};
	
	private final Duplicable tempEom;
	private final Duplicable main;
	
	private Eom(EomSettings settings)
	{
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		
		// Obtained with no series property and never placed in outputSeriesByCode. It only holds
		// the unsmoothed per-bar values that the algorithm smooths into main.
		this.tempEom = quoteSource.getQuote(this, null);
		
		this.main = quoteSource.getQuote(this, EomProperty.getInstance().getOutputSeriesProperty(EomProperty.OUTPUT_SERIES_MAIN));
		this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	/**
	 * Returns Eom instance compatible with specific settings
	 * 
	 * @param settings The settings which will be compared against to find compatible instance
	 * @return Eom instance
	 */
    public static final Eom getInstance(EomSettings settings)
	{		
		return (Eom)INSTANCES_CACHE.get(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearData() 
	{
		// Both series are cleared because the raw series is the EMA input for main.
		tempEom.clear();
		main.clear();
	}
	
	/**
	 * Returns Eom series
	 * 
	 * @return Eom series
	 */
    public final DoubleSeries getMain()
	{
		return main;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final DoubleSeries getTimeStamps()
	{
		return ((EomSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() 
	{
		return main.isValid();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rebuildData() 
	{
		final EomSettings settings = (EomSettings)getSettings();
		
		// A full rebuild clears both series inside the algorithm before refilling them.
		StudyAlgorithm.EOM.compute(
				settings.getSourceHighs(),
				settings.getSourceLows(),
				settings.getSourceVolumes(),
				settings.getPeriod(), 				
				settings.getBoxRatio(),
				tempEom,
				main);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() 
	{
		INSTANCES_CACHE.remove((EomSettings)getSettings());		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateData(boolean replaceLast) 
	{
		final EomSettings settings = (EomSettings)getSettings();
		
		// Works on index 0 only. replaceLast decides whether both the raw and the smoothed series
		// take append or add.
		StudyAlgorithm.EOM.compute(
				settings.getSourceHighs(),
				settings.getSourceLows(),
				settings.getSourceVolumes(),
				settings.getPeriod(), 				
				settings.getBoxRatio(),
				tempEom,
				main, 
				0, replaceLast);
	}
}
