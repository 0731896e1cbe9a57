/*
 * Holds the single output series of a NATR study and fills it with the NATR algorithm, using the
 * high, low and close series from its settings. Instances are shared through a static cache keyed
 * by settings: getInstance returns the cached object, and release removes it from the cache.
 * rebuildData recomputes the whole series. updateData computes index 0 only and then appends or
 * adds the value. Timestamps come from the parent study held in the settings.
 */
package com.veldefen.atas.framework.markets.studies.natr;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Natr extends StudyData
{

	/**
	 * The generic builder casts to NatrSettings and calls the typed overload, so this cache only
	 * ever builds Natr objects and expects NatrSettings keys.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
	{

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings)
		{
			return this.buildStudyData((NatrSettings)settings);
		}

		public Natr buildStudyData(final NatrSettings settings)
		{
			return new Natr(settings);
		}

	};


	public static final Natr getInstance(final NatrSettings settings)
	{
		// The cast holds because the cache's builder produces only Natr instances.
		return (Natr)INSTANCES_CACHE.get(settings);
	}


	private final Duplicable main;

	private Natr(final NatrSettings settings)
	{
		super(settings);
		// series
		this.main = settings.getChartData().getQuoteSource().getQuote(this, NatrProperty.getInstance().getOutputSeriesProperty(NatrProperty.OUTPUT_SERIES_MAIN));
		// cache
		this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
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
		return ((NatrSettings)this.getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty()
	{
		return this.main.isValid();
	}

	@Override
	public void rebuildData()
	{
		// Full rebuild: the algorithm clears main and refills it from the oldest computable index
		// down to 0.
		StudyAlgorithm.NATR.compute(((NatrSettings)this.getSettings()).getSourceHighs(), 
				((NatrSettings)this.getSettings()).getSourceLows(), 
				((NatrSettings)this.getSettings()).getSourceCloses(), 
				((NatrSettings)this.getSettings()).getPeriod(), this.main);
	}

	@Override
	public void release()
	{
		// After removal, a later getInstance with equal settings builds a fresh Natr instead of
		// returning this one.
		INSTANCES_CACHE.remove((NatrSettings)this.getSettings());
	}

	@Override
	public void updateData(final boolean last)
	{
		// Incremental step at index 0 only. With last true the value goes through append,
		// otherwise through add.
		StudyAlgorithm.NATR.compute(((NatrSettings)this.getSettings()).getSourceHighs(), 
				((NatrSettings)this.getSettings()).getSourceLows(), 
				((NatrSettings)this.getSettings()).getSourceCloses(), 
				((NatrSettings)this.getSettings()).getPeriod(), 
				this.main, 0, last);
	}

}
