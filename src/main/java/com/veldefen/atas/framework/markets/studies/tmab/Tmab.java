/*
 * Exposes triangular moving average bands as a chart study with three output series: upper, middle
 * and lower. Like the single-line study, instances are shared through a static cache keyed by
 * settings and dropped by release. The constructor takes each series from the chart's quote source
 * and registers it by code. rebuildData recomputes all three from the highs, lows and closes in
 * the settings, while updateData recomputes index 0 only.
 */
package com.veldefen.atas.framework.markets.studies.tmab;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Tmab extends StudyData {

	/**
	 * Creates a Tmab on a cache miss; the typed overload keeps the settings cast in one place.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((TmabSettings) settings);
		}
		public Tmab buildStudyData(TmabSettings tmabSettings) {
			return new Tmab(tmabSettings);
		}
	};
	
	private final Duplicable upper;
	private final Duplicable middle;
	private final Duplicable lower;
	
	private Tmab(TmabSettings settings) {
		super(settings);
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		this.upper = quoteSource.getQuote(this, TmabProperty.getInstance().getOutputSeriesProperty(TmabProperty.OUTPUT_SERIES_UPPER));
		this.middle = quoteSource.getQuote(this, TmabProperty.getInstance().getOutputSeriesProperty(TmabProperty.OUTPUT_SERIES_MIDDLE));
		this.lower = quoteSource.getQuote(this, TmabProperty.getInstance().getOutputSeriesProperty(TmabProperty.OUTPUT_SERIES_LOWER));
		// Each output is keyed by its own series code, so lookups by code can reach all three.
		outputSeriesByCode.put(upper.getDataSeries().getCode(), upper);
		outputSeriesByCode.put(middle.getDataSeries().getCode(), middle);
		outputSeriesByCode.put(lower.getDataSeries().getCode(), lower);
	}
	
	public static final Tmab getInstance(TmabSettings tmabSettings) {
		return (Tmab) INSTANCES_CACHE.get(tmabSettings);
	}
	
	/**
	 * Empties all three outputs together, so none keeps values from an earlier run.
	 */
	@Override
	public void clearData() {
		upper.clear();
		middle.clear();
		lower.clear();
	}

	public DoubleSeries getLower() {
		return lower;
	}

	public DoubleSeries getMiddle() {
		return middle;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((TmabSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public DoubleSeries getUpper() {
		return upper;
	}

	public boolean isEmpty() {
		return upper.isValid();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.TMAB.compute(((TmabSettings) getSettings()).getSourceHighs(), ((TmabSettings) getSettings()).getSourceLows(), ((TmabSettings) getSettings()).getSourceCloses(), ((TmabSettings) getSettings()).getPeriod(), upper, middle, lower);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((TmabSettings) getSettings());
	}

	/**
	 * newBar picks append when true and add when false for every output written at index 0.
	 */
	@Override
	public void updateData(boolean newBar) {
		StudyAlgorithm.TMAB.compute(((TmabSettings) getSettings()).getSourceHighs(), ((TmabSettings) getSettings()).getSourceLows(), ((TmabSettings) getSettings()).getSourceCloses(), ((TmabSettings) getSettings()).getPeriod(), upper, middle, lower, 0, newBar);
	}

}
