/*
 * Exposes open interest as a study output by having StudyAlgorithm.OI copy the source open
 * interest series into the "main" series. getInstance returns cached instances, and release
 * removes them from the cache. The public constructor also lets instances be built outside the
 * cache. rebuildData runs the full-series compute. updateData handles index 0 only, passing the
 * newData flag through.
 */
package com.veldefen.atas.framework.markets.studies.oi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Oi extends StudyData {
	
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			
			return buildStudyData((OiSettings)settings);
		}
		
		public Oi buildStudyData(OiSettings settings) {
			
			return new Oi(settings);
		}
	};
	
	private final Duplicable main;
	
	public Oi(OiSettings settings) {
		
		super(settings);
		
		// As in the OHLC/4 study, the output series is requested from the chart's quote source and
		// stored in outputSeriesByCode under its own code.
		main = settings.getChartData().getQuoteSource().getQuote(this,
				OiProperty.getInstance().getOutputSeriesProperty(OiProperty.OUTPUT_SERIES_OPEN_INTEREST));
		
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Oi getInstance(OiSettings settings) {
		
		return (Oi)INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		
		main.clear();
	}
	
	public DoubleSeries getMain() {
		
		return main;
	}
	
	@Override
	public DoubleSeries getTimeStamps() {
		
		return ((OiSettings)getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		
		return main.isEmpty();
	}
	
	@Override
	public void rebuildData() {
		
		StudyAlgorithm.OI.compute(
				((OiSettings)getSettings()).getSourceOpenInterests(),
				main);
	}
	
	@Override
	public void release() {
		
		INSTANCES_CACHE.remove((OiSettings)getSettings());
	}
	
	@Override
	public void updateData(boolean newData) {
		
		StudyAlgorithm.OI.compute(
				((OiSettings)getSettings()).getSourceOpenInterests(),
				main, 0, newData);
	}
}
