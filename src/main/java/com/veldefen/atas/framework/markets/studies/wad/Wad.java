/*
 * Binds one output series, main, to a study computed from the highs, lows and closes held in
 * WadSettings, with no parameters. Instances are cached by settings: getInstance fetches or builds
 * one, and release drops it. rebuildData recomputes the whole series through StudyAlgorithm.WAD,
 * and updateData computes only the newest point at shift 0. Time stamps come from the parent
 * study.
 */
package com.veldefen.atas.framework.markets.studies.wad;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Wad
	extends StudyData
{
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
	{
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings)
		{
			// Any settings other than WadSettings fail this cast with a ClassCastException.
			return buildStudyData((WadSettings) settings);
		}
		
		public Wad buildStudyData(final WadSettings settings)
		{
			return new Wad(settings);
		}
	};
	
	/**	Output series */
	private final Duplicable main;
	
	private Wad(final WadSettings settings)
	{
		super(settings);
		
		/*	Initialize output series */
		main = settings.getChartData().getQuoteSource().getQuote(this, WadProperty.getInstance().getOutputSeriesProperty(WadProperty.OUTPUT_SERIES_MAIN));
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Wad getInstance(final WadSettings settings)
	{
		return (Wad) INSTANCES_CACHE.get(settings);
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
		return ((WadSettings) getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty()
	{
		return main.isEmpty();
	}
	
	@Override
	public void rebuildData()
	{
		//	Main
		StudyAlgorithm.WAD.compute(
				((WadSettings) getSettings()).getSourceHighs(),
				((WadSettings) getSettings()).getSourceLows(),
				((WadSettings) getSettings()).getSourceCloses(),
				main
		);
	}
	
	@Override
	public void release()
	{
		INSTANCES_CACHE.remove((WadSettings) getSettings());
	}
	
	/**
	 * In WadAlgo each new point adds to the previous main value, so this incremental step relies
	 * on main already holding the earlier points.
	 */
	@Override
	public void updateData(final boolean appended)
	{
		/*	Main */
		StudyAlgorithm.WAD.compute(
				((WadSettings) getSettings()).getSourceHighs(),
				((WadSettings) getSettings()).getSourceLows(),
				((WadSettings) getSettings()).getSourceCloses(),
				main,
				0,
				appended
		);
	}
}
