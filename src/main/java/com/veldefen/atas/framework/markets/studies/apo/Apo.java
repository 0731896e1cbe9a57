/*
 * Holds one cached APO study per settings object. Its single output series is the simple moving
 * average of the closes over the fast period minus the one over the slow period. getInstance goes
 * through a shared StudyDataCache whose factory builds a new instance. The constructor obtains the
 * output from the chart's quote source and registers it by series code. rebuildData recomputes
 * everything, updateData only the latest bar, and release drops the cache entry.
 */
package com.veldefen.atas.framework.markets.studies.apo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Apo extends StudyData {
	
	private static final StudyDataCache INSTANCES_CACHE =
			new StudyDataCache() {
				@Override
				public StudyData buildStudyData(StudyDataSettings settings) {
					return buildStudyData((ApoSettings) settings);
				}
				
				public Apo buildStudyData(ApoSettings settings) {
					return new Apo(settings);
				}
	};
	
	private final Duplicable main;
	
	private Apo(ApoSettings settings) {
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		main = quoteSource.getQuote(this, ApoProperty.getInstance().getOutputSeriesProperty(ApoProperty.OUTPUT_SERIES_MAIN));
		
		// register output series by code
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Apo getInstance(ApoSettings settings) {
		return (Apo) INSTANCES_CACHE.get(settings);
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
		return ((ApoSettings) getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		return main.isEmpty();
	}
	
	@Override
	public void rebuildData() {
		// With periods 14 and 26 and 30 closes, the output is cleared and 5 values are appended,
		// starting at the oldest offset, 4.
		StudyAlgorithm.APO.compute(((ApoSettings) getSettings()).getSourceCloses(), ((ApoSettings) getSettings()).getFastPeriod(),
				((ApoSettings) getSettings()).getSlowPeriod(), main);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((ApoSettings) getSettings());
	}
	
	@Override
	public void updateData(boolean newBar) {
		StudyAlgorithm.APO.compute(((ApoSettings) getSettings()).getSourceCloses(), ((ApoSettings) getSettings()).getFastPeriod(),
				((ApoSettings) getSettings()).getSlowPeriod(), main, 0, newBar);
	}
	
}
