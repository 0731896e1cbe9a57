/*
 * Binds one output series, main, to a study computed from the highs, lows, closes and period held
 * in VrSettings. Instances live in a static cache keyed by settings: getInstance fetches or builds
 * one, and release drops it. rebuildData recomputes the whole series through StudyAlgorithm.VR,
 * while updateData computes only the newest point at shift 0. Time stamps come from the parent
 * study rather than being stored here.
 */
package com.veldefen.atas.framework.markets.studies.vr;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Vr
	extends StudyData
{
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
	{
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings)
		{
			// Narrows the generic settings to VrSettings; any other settings type fails here with
			// a ClassCastException.
			return buildStudyData((VrSettings) settings);
		}

		public Vr buildStudyData(final VrSettings settings)
		{
			return new Vr(settings);
		}
	};
	
	/**	Output series */
	private final Duplicable main;
	
	/**	The Constructor */
	private Vr(final VrSettings settings)
	{
		super(settings);
		
		/*	Initialize output series */
		main = settings.getChartData().getQuoteSource().getQuote(this, VrProperty.getInstance().getOutputSeriesProperty(VrProperty.OUTPUT_SERIES_MAIN));
		// Registering under the data series code lets the base class look this series up by code.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Vr getInstance(final VrSettings settings)
	{
		return (Vr) INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData()
	{
		/*	Clear the output series */
		main.clear();
	}
	
	public final DoubleSeries getMain()
	{
		return main;
	}
	
	@Override
	public final DoubleSeries getTimeStamps()
	{
		/*	Time stamps of the parent study */
		return ((VrSettings) getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty()
	{
		return main.isEmpty();
	}

	@Override
	public void rebuildData()
	{
		//	Main
		StudyAlgorithm.VR.compute(
				((VrSettings) getSettings()).getSourceHighs(),
				((VrSettings) getSettings()).getSourceLows(),
				((VrSettings) getSettings()).getSourceCloses(),
				((VrSettings) getSettings()).getPeriod(),
				main
		);
	}
	
	@Override
	public void release()
	{
		// Removes the cache entry keyed by this instance's settings.
		INSTANCES_CACHE.remove((VrSettings) getSettings());
	}
	
	/**
	 * Shift 0 targets the newest point; the appended flag is passed as before, which VrAlgo uses
	 * to choose append over add.
	 */
	@Override
	public void updateData(final boolean appended)
	{
		/*	Main */
		StudyAlgorithm.VR.compute(
				((VrSettings) getSettings()).getSourceHighs(),
				((VrSettings) getSettings()).getSourceLows(),
				((VrSettings) getSettings()).getSourceCloses(),
				((VrSettings) getSettings()).getPeriod(),
				main,
				0,
				appended
		);
	}
}
