/*
 * Holds one cached Aroon study per settings object, with two output series: up from the highs and
 * down from the lows, both over the same period. getInstance goes through a shared StudyDataCache
 * whose factory calls the private constructor. That constructor obtains both outputs from the
 * chart's quote source and registers each by its series code. rebuildData recomputes both series
 * over the shorter of the two inputs, updateData handles only the latest bar, and release removes
 * the cache entry.
 */
package com.veldefen.atas.framework.markets.studies.aroon;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Aroon extends StudyData {
	
	private static final StudyDataCache INSTANCES_CACHE =
			new StudyDataCache() {
				@Override
				public StudyData buildStudyData(StudyDataSettings settings) {
					return buildStudyData((AroonSettings) settings);
				}
				
				public Aroon buildStudyData(AroonSettings settings) {
					return new Aroon(settings);
				}
	};
	
	private final Duplicable aroonUp;
	private final Duplicable aroonDown;
	
	private Aroon(AroonSettings settings) {
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		aroonUp = quoteSource.getQuote(this, AroonProperty.getInstance().getOutputSeriesProperty(AroonProperty.OUTPUT_SERIES_AROON_UP));
		aroonDown = quoteSource.getQuote(this, AroonProperty.getInstance().getOutputSeriesProperty(AroonProperty.OUTPUT_SERIES_AROON_DOWN));
		
		// register output series by code
		outputSeriesByCode.put(aroonUp.getDataSeries().getCode(), aroonUp);
		outputSeriesByCode.put(aroonDown.getDataSeries().getCode(), aroonDown);
	}
	
	public static final Aroon getInstance(AroonSettings settings) {
		return (Aroon) INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		aroonDown.clear();
		aroonUp.clear();
	}
	
	public final DoubleSeries getAroonDown() {
		return aroonDown;
	}
	
	public final DoubleSeries getAroonUp() {
		return aroonUp;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((AroonSettings) getSettings()).getParentStudy().getTimeStamps();
	}
	
	/**
	 * Reports empty only when both outputs are empty, so one non-empty series is enough to count
	 * as having data.
	 */
	public boolean isEmpty() {
		return aroonDown.isEmpty() && aroonUp.isEmpty();
	}
	
	@Override
	public void rebuildData() {
		StudyAlgorithm.AROON.compute(((AroonSettings) getSettings()).getSourceHighs(),
				((AroonSettings) getSettings()).getSourceLows(), ((AroonSettings) getSettings()).getPeriod(),
				aroonUp, aroonDown);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((AroonSettings) getSettings());
	}
	
	/**
	 * Does nothing while either input is shorter than the period; otherwise newBar true appends to
	 * both outputs and false goes through add. With period 14 and a maximum index of 7, up is (14
	 * - 7) / 14 * 100 = 50.
	 */
	@Override
	public void updateData(boolean newBar) {
		StudyAlgorithm.AROON.compute(((AroonSettings) getSettings()).getSourceHighs(),
				((AroonSettings) getSettings()).getSourceLows(), ((AroonSettings) getSettings()).getPeriod(),
				aroonUp, aroonDown, 0, newBar);
	}
	
}
