package com.veldefen.atas.framework.markets.studies.cp;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Cp study data: one visible output series plus six working series that the algorithm reads back
 * by position. Instances come from a cache keyed by settings, so the constructor is private.
 */
public class Cp extends StudyData
{
	private final Duplicable main;
	// Temporaries
	private final Duplicable tempCycle;
	private final Duplicable tempI1;
	private final Duplicable tempQ1;
	private final Duplicable tempPeriod;
	private final Duplicable tempDeltaPhase;
	private final Duplicable tempInstPeriod;
	
	// Cache managment
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings)
		{
			return buildStudyData((CpSettings) settings);
		}
		
		public Cp buildStudyData(final CpSettings settings)
		{
			return new Cp(settings);
		}
	};
	
	private Cp(final CpSettings settings)
	{
		super(settings);
		
		final QuoteSource qs = settings.getChartData().getQuoteSource();
		// Only main gets an output property. The six working series are created with a null
		// property.
		this.main = qs.getQuote(this, CpProperty.getInstance().getOutputSeriesProperty(CpProperty.OUTPUT_SERIES_MAIN));
		// Temporaries
		tempCycle = qs.getQuote(this, null);
		tempI1 = qs.getQuote(this, null);
		tempQ1 = qs.getQuote(this, null);
		tempPeriod = qs.getQuote(this, null);
		tempDeltaPhase = qs.getQuote(this, null);
		tempInstPeriod = qs.getQuote(this, null);
		// Only main is registered by code, so the working series are never exposed as outputs.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Cp getInstance(final CpSettings settings)
	{
		// The only way to obtain an instance, because the constructor is private.
		return (Cp) INSTANCES_CACHE.get(settings);
	}
	
	/**
	 * Removes this instance from the cache.
	 */
	@Override
	public void release()
	{
		INSTANCES_CACHE.remove((CpSettings) getSettings());
	}
	
	/**
	 * Removes all intermediary data used for computing final output(main) data and the output data itself.
	 */
	@Override
	public void clearData()
	{
		// The working series must be cleared with main. Compute reads earlier values back by
		// offset, so leftover entries would misalign every later step.
		main.clear();
		// Temporaries
		tempCycle.clear();
		tempI1.clear();
		tempQ1.clear();
		tempPeriod.clear();
		tempDeltaPhase.clear();
		tempInstPeriod.clear();
	}
	
	/**
	 * Recomputes the whole data used by this instance, including the main output data.
	 */
	@Override
	public void rebuildData()
	{
		// Full rebuild: clears all seven series and recomputes from the oldest close to the
		// latest.
		StudyAlgorithm.CP.compute(((CpSettings) getSettings()).getSourceCloses(), ((CpSettings) getSettings()).getAlpha(), tempCycle, tempI1, tempQ1, tempPeriod, tempDeltaPhase, tempInstPeriod, main);
	}
	
	/**
	 * Updates the dependent output data.
	 */
	@Override
	public void updateData(final boolean notify)
	{
		// Recomputes only position 0. The notify flag picks between appending a new value and
		// adding to the latest one.
		StudyAlgorithm.CP.compute(((CpSettings) getSettings()).getSourceCloses(), ((CpSettings) getSettings()).getAlpha(), tempCycle, tempI1, tempQ1, tempPeriod, tempDeltaPhase, tempInstPeriod, main, 0, notify);
	}
	
	@Override
	public final DoubleSeries getTimeStamps()
	{
		return ((CpSettings) getSettings()).getParentStudy().getTimeStamps();
	}
	
	/**
	 * Tests if this data object contains absolutely no values.
	 * @return true if this data object contains absolutely no values, false otherwise
	 */
	public boolean isEmpty()
	{
		return main.isEmpty();
	}
	
	/* OUTPUT DATA */
	
	public final DoubleSeries getMain()
	{
		return main;
	}
}
