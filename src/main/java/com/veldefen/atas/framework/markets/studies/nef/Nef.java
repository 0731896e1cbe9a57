/*
 * Holds the single output series of a NEF study and fills it with the NEF algorithm from the high
 * and low series in its settings. A static cache keyed by settings shares instances: getInstance
 * returns the cached one, and release removes it. rebuildData recomputes everything. updateData
 * computes index 0 only, then appends or adds. Timestamps come from the parent study in the
 * settings.
 */
package com.veldefen.atas.framework.markets.studies.nef;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Nef extends StudyData
{

	/**
	 * The generic builder casts to NefSettings and delegates to the typed overload, so only Nef
	 * objects are cached.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
	{

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings)
		{
			return this.buildStudyData((NefSettings)settings);
		}

		public Nef buildStudyData(final NefSettings settings)
		{
			return new Nef(settings);
		}

	};


	public static final Nef getInstance(final NefSettings settings)
	{
		return (Nef)INSTANCES_CACHE.get(settings);
	}


	private final Duplicable main;

	private Nef(final NefSettings settings)
	{
		super(settings);
		// series
		this.main = settings.getChartData().getQuoteSource().getQuote(this, NefProperty.getInstance().getOutputSeriesProperty(NefProperty.OUTPUT_SERIES_MAIN));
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
		return ((NefSettings)this.getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty()
	{
		return this.main.isValid();
	}

	@Override
	public void rebuildData()
	{
		// Full rebuild: main is cleared and refilled from the oldest computable index down to 0.
		StudyAlgorithm.NEF.compute(((NefSettings)this.getSettings()).getSourceHighs(), 
				((NefSettings)this.getSettings()).getSourceLows(), 
				((NefSettings)this.getSettings()).getPeriod(), this.main);
	}

	@Override
	public void release()
	{
		// Removing the settings key makes the next getInstance with equal settings build a new
		// Nef.
		INSTANCES_CACHE.remove((NefSettings)this.getSettings());
	}

	@Override
	public void updateData(final boolean last)
	{
		// Computes only index 0. With last true the value is appended, otherwise added.
		StudyAlgorithm.NEF.compute(((NefSettings)this.getSettings()).getSourceHighs(), 
				((NefSettings)this.getSettings()).getSourceLows(), 
				((NefSettings)this.getSettings()).getPeriod(), 
				this.main, 0, last);
	}

}
