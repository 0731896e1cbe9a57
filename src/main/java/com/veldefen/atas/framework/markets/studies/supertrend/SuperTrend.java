/*
 * Holds the working and published series of one SuperTrend study and runs
 * StudyAlgorithm.SUPERTREND over them. Instances are shared through a cache keyed by settings:
 * getInstance returns the cached object for equal settings, and release drops that entry.
 * rebuildData recomputes every series from scratch, while updateData handles offset 0 only and
 * passes replaceLast through. The algorithm fills four working series, and only superTrend, built
 * over values and trend, is published in outputSeriesByCode.
 */
package com.veldefen.atas.framework.markets.studies.supertrend;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DifferenceSeries;
import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class SuperTrend extends StudyData {
	/**
	 * The untyped override casts to SuperTrendSettings and forwards to the typed overload, so
	 * settings of any other type fail with ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((SuperTrendSettings) settings);
		}

		public SuperTrend buildStudyData(final SuperTrendSettings settings) {
			return new SuperTrend(settings);
		}
	};

	private final Duplicable tempShortUpBand;
	private final Duplicable tempLongDownBand;
	private final Duplicable trend;
	private final Duplicable values;

	private final Duplicable superTrend;

	private SuperTrend(final SuperTrendSettings settings) {
		super(settings);

		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		// Each working series gets a null output property, unlike superTrend, which carries the
		// study's declared output series property.
		tempShortUpBand = quoteSource.getQuote(this, null);
		tempLongDownBand = quoteSource.getQuote(this, null);
		trend = quoteSource.getQuote(this, null);
		values = quoteSource.getQuote(this, null);
		superTrend = new DifferenceSeries(values, trend, SuperTrendProperty.getInstance().getOutputSeriesProperty(SuperTrendProperty.OUTPUT_SERIES_SUPER_TREND));

		outputSeriesByCode.put(superTrend.getDataSeries().getCode(), superTrend);
	}

	public static final SuperTrend getInstance(final SuperTrendSettings settings) {
		return (SuperTrend) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		tempShortUpBand.clear();
		tempLongDownBand.clear();
		trend.clear();
		values.clear();
		superTrend.clear();
	}

	public DoubleSeries getSuperTrend() {
		return superTrend;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// The study has no time axis of its own; its timestamps come from the parent study named
		// in the settings.
		return ((SuperTrendSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		// Emptiness is judged by the upper band series, which the algorithm adds to before trend
		// and values in each step.
		return tempShortUpBand.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.SUPERTREND.compute(((SuperTrendSettings) getSettings()).getSourceHighs(), ((SuperTrendSettings) getSettings()).getSourceLows(), ((SuperTrendSettings) getSettings()).getSourceCloses(),
				((SuperTrendSettings) getSettings()).getPeriod(), ((SuperTrendSettings) getSettings()).getMultiplier(), tempShortUpBand, tempLongDownBand, trend, values);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((SuperTrendSettings) getSettings());
	}

	@Override
	public void updateData(final boolean replaceLast) {
		StudyAlgorithm.SUPERTREND.compute(((SuperTrendSettings) getSettings()).getSourceHighs(), ((SuperTrendSettings) getSettings()).getSourceLows(), ((SuperTrendSettings) getSettings()).getSourceCloses(),
				((SuperTrendSettings) getSettings()).getPeriod(), ((SuperTrendSettings) getSettings()).getMultiplier(), tempShortUpBand, tempLongDownBand, trend, values, 0, replaceLast);
	}
}
