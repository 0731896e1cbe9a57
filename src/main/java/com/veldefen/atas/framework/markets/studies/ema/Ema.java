/*
 * Exposes an exponential moving average of a close series, taken from the settings, as a chart
 * study with one output series that the shared EMA algorithm fills. Instances are created only
 * through a static cache keyed by settings, so getInstance hands back a shared object and release
 * drops it from that cache. rebuildData recomputes the whole series, while updateData recomputes
 * only index 0.
 */
package com.veldefen.atas.framework.markets.studies.ema;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Ema 
	extends StudyData
{
	/**
	 * The generic override casts to EmaSettings, so any other settings type fails with
	 * ClassCastException. The typed overload is the only caller of the private constructor.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() 
		{
			@Override
			public StudyData buildStudyData(final StudyDataSettings settings) 
			{
				return buildStudyData((EmaSettings)settings);		
			}
			
			public Ema buildStudyData(EmaSettings settings)
			{
				return new Ema(settings);
			}
		};
	
	private final Duplicable main;
	
	private Ema(EmaSettings settings)
	{
		super(settings);
		
		this.main = settings.getChartData().getQuoteSource().getQuote(this, EmaProperty.getInstance().getOutputSeriesProperty(EmaProperty.OUTPUT_SERIES_MAIN));
		// Registers main in the inherited outputSeriesByCode map under its own series code.
		this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	/**
	 * Returns Ema instance compatible with specific settings
	 * 
	 * @param settings The settings which will be compared against to find compatible instance
	 * @return Ema instance
	 */
    public static final Ema getInstance(EmaSettings settings)
	{		
		return (Ema)INSTANCES_CACHE.get(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearData() 
	{
		main.clear();			
	}
	
	/**
	 * Returns Ema series(main)
	 * 
	 * @return Ema series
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
		return ((EmaSettings)getSettings()).getParentStudy().getTimeStamps();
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
		StudyAlgorithm.EMA.compute(
				((EmaSettings)getSettings()).getSourceCloses(), 
				((EmaSettings)getSettings()).getPeriod(), 
				main);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() 
	{
		INSTANCES_CACHE.remove((EmaSettings)getSettings());		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateData(boolean replaceLast) 
	{
		// Start index 0 limits the work to the newest point. replaceLast is passed through as
		// updateLast, which makes EmaAlgo call append instead of add.
		StudyAlgorithm.EMA.compute(
				((EmaSettings)getSettings()).getSourceCloses(), 
				((EmaSettings)getSettings()).getPeriod(), 
				main, 
				0, replaceLast);
	}
}
