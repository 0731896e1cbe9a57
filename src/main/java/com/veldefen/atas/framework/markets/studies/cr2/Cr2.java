package com.veldefen.atas.framework.markets.studies.cr2;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Cr2 study data with two outputs, cr2 and its smoothed series, both shared through a
 * settings-keyed cache.
 */
public class Cr2 extends StudyData
{
	private final Duplicable cr2;
	private final Duplicable smooth;
	
	// Cache managment
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings)
		{
			return buildStudyData((Cr2Settings) settings);
		}
		
		public Cr2 buildStudyData(final Cr2Settings settings)
		{
			return new Cr2(settings);
		}
	};
	
	private Cr2(final Cr2Settings settings)
	{
		super(settings);
		
		final QuoteSource qs = settings.getChartData().getQuoteSource();
		this.cr2 = qs.getQuote(this, Cr2Property.getInstance().getOutputSeriesProperty(Cr2Property.OUTPUT_SERIES_CR2));
		this.smooth = qs.getQuote(this, Cr2Property.getInstance().getOutputSeriesProperty(Cr2Property.OUTPUT_SERIES_SMOOTH));
		
		// Both series are registered by code, so both are exposed as outputs.
		outputSeriesByCode.put(cr2.getDataSeries().getCode(), cr2);
		outputSeriesByCode.put(smooth.getDataSeries().getCode(), smooth);
	}
	
	public static final Cr2 getInstance(final Cr2Settings settings)
	{
		return (Cr2) INSTANCES_CACHE.get(settings);
	}
	
	/**
	 * Removes this instance from the cache.
	 */
	@Override
	public void release()
	{
		INSTANCES_CACHE.remove((Cr2Settings) getSettings());
	}
	
	/**
	 * Removes all intermediary data used for computing final output data and the output data itself.
	 */
	@Override
	public void clearData()
	{
		// Smooth is derived from cr2, so the two must be cleared together.
		cr2.clear();
		smooth.clear();
	}
	
	/**
	 * Recomputes the whole data used by this instance, including the main output data.
	 */
	@Override
	public void rebuildData()
	{
		// Full rebuild of cr2 and smooth from the oldest usable close.
		StudyAlgorithm.CR2.compute(((Cr2Settings) getSettings()).getSourceCloses(), ((Cr2Settings) getSettings()).getPeriod(), ((Cr2Settings) getSettings()).getSmoothPeriod(), cr2, smooth);
	}
	
	/**
	 * Updates the dependent data.
	 */
	@Override
	public void updateData(final boolean notify)
	{
		// Recomputes only the latest position. Smooth is updated only once cr2 holds smoothPeriod
		// values.
		StudyAlgorithm.CR2.compute(((Cr2Settings) getSettings()).getSourceCloses(), ((Cr2Settings) getSettings()).getPeriod(), ((Cr2Settings) getSettings()).getSmoothPeriod(), cr2, smooth, 0, notify);
	}
	
	@Override
	public final DoubleSeries getTimeStamps()
	{
		return ((Cr2Settings) getSettings()).getParentStudy().getTimeStamps();
	}
	
	/**
	 * Tests if this data object contains absolutely no values.
	 * @return true if this data object contains absolutely no values, false otherwise
	 */
	public boolean isEmpty()
	{
		// Only cr2 is checked, because smooth cannot hold values while cr2 is empty.
		return cr2.isEmpty();
	}
	
	/* OUTPUT DATA */
	
	public final DoubleSeries getCr2()
	{
		return cr2;
	}
	
	public final DoubleSeries getSmooth()
	{
		return smooth;
	}
}
