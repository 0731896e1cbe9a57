/*
 * Turns four source price series into an OHLC/4 output series by running StudyAlgorithm.OHLCA4
 * with the series held in an Ohlca4Settings. The private constructor is called only by the
 * anonymous cache's builder, and getInstance asks that cache for the instance tied to the given
 * settings. release removes that entry again. rebuildData runs the full-series compute into main.
 * updateData runs the single-index compute at index 0, passing the append flag through.
 */
package com.veldefen.atas.framework.markets.studies.ohlca4;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Ohlca4 extends StudyData {
	
	/**
	 * The typed overload narrows the generic settings so the cache can reach the private
	 * constructor.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			
			return buildStudyData((Ohlca4Settings)settings);
		}
		
		public Ohlca4 buildStudyData(Ohlca4Settings settings) {
			
			return new Ohlca4(settings);
		}
	};
	
	private final Duplicable main;
	
	private Ohlca4(Ohlca4Settings settings) {
		
		super(settings);
		
		// The output series is requested from the chart's quote source, with this study as owner
		// and the "main" output property. It is then stored in outputSeriesByCode under its own
		// series code.
		main = settings.getChartData().getQuoteSource().getQuote(
				this, Ohlca4Property.getInstance().getOutputSeriesProperty(Ohlca4Property.OUTPUT_SERIES_MAIN));
		
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Ohlca4 getInstance(Ohlca4Settings settings) {
		
		return (Ohlca4)INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		
		main.clear();
	}
	
	public final DoubleSeries getMain() {
		
		return main;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		
		// No time stamps are held here; they come from the parent study named by the settings.
		return ((Ohlca4Settings)getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		
		return main.isEmpty();
	}
	
	@Override
	public void rebuildData() {
		
		StudyAlgorithm.OHLCA4.compute(
				((Ohlca4Settings)getSettings()).getSourceOpens(),
				((Ohlca4Settings)getSettings()).getSourceHighs(),
				((Ohlca4Settings)getSettings()).getSourceLows(),
				((Ohlca4Settings)getSettings()).getSourceCloses(),
				main);
	}
	
	@Override
	public void release() {
		
		INSTANCES_CACHE.remove((Ohlca4Settings)getSettings());
	}
	
	@Override
	public void updateData(boolean append) {
		
		StudyAlgorithm.OHLCA4.compute(
				((Ohlca4Settings)getSettings()).getSourceOpens(),
				((Ohlca4Settings)getSettings()).getSourceHighs(),
				((Ohlca4Settings)getSettings()).getSourceLows(),
				((Ohlca4Settings)getSettings()).getSourceCloses(),
				main, 0, append);
	}
}
