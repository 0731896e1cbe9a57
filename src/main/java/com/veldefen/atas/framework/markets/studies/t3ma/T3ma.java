/*
 * Holds the series of one T3ma study and runs StudyAlgorithm.T3MA over them, with six chained
 * working series feeding the single published main series. Instances are shared through a cache
 * keyed by settings, and release removes the entry. rebuildData recomputes all series, while
 * updateData processes offset 0 and passes replaceLast as the update flag.
 */
package com.veldefen.atas.framework.markets.studies.t3ma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class T3ma extends StudyData {
	/**
	 * The untyped override casts to T3maSettings and forwards to the typed overload.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((T3maSettings) settings);
		}

		public T3ma buildStudyData(final T3maSettings settings) {
			return new T3ma(settings);
		}
	};

	private final Duplicable main;
	private final Duplicable tempMaeFirst;
	private final Duplicable tempMaeSecond;
	private final Duplicable tempMaeThird;
	private final Duplicable tempMaeFourth;
	private final Duplicable tempMaeFifth;
	private final Duplicable tempMaeSixt;

	private T3ma(final T3maSettings settings) {
		super(settings);

		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		// Only main is bound to a declared output property and registered in outputSeriesByCode;
		// the six working series get null.
		main = quoteSource.getQuote(this, T3maProperty.getInstance().getOutputSeriesProperty(T3maProperty.OUTPUT_SERIES_MAIN));
		tempMaeFirst = quoteSource.getQuote(this, null);
		tempMaeSecond = quoteSource.getQuote(this, null);
		tempMaeThird = quoteSource.getQuote(this, null);
		tempMaeFourth = quoteSource.getQuote(this, null);
		tempMaeFifth = quoteSource.getQuote(this, null);
		tempMaeSixt = quoteSource.getQuote(this, null);

		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	public static final T3ma getInstance(final T3maSettings settings) {
		return (T3ma) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		main.clear();
		tempMaeFirst.clear();
		tempMaeSecond.clear();
		tempMaeThird.clear();
		tempMaeFourth.clear();
		tempMaeFifth.clear();
		tempMaeSixt.clear();
	}

	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// The timestamps come from the parent study named in the settings.
		return ((T3maSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	/**
	 * Emptiness follows main, which the algorithm writes last and only when the combined value is
	 * not NaN.
	 */
	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData() {
		// Argument order matters: the six working series go first to sixth, matching the
		// algorithm's chain, and main comes last.
		StudyAlgorithm.T3MA.compute(((T3maSettings) getSettings()).getSourceCloses(), ((T3maSettings) getSettings()).getPeriod(), ((T3maSettings) getSettings()).getVolumeFactor(), tempMaeFirst, tempMaeSecond, tempMaeThird,
				tempMaeFourth, tempMaeFifth, tempMaeSixt, main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((T3maSettings) getSettings());
	}

	@Override
	public void updateData(final boolean replaceLast) {
		StudyAlgorithm.T3MA.compute(((T3maSettings) getSettings()).getSourceCloses(), ((T3maSettings) getSettings()).getPeriod(), ((T3maSettings) getSettings()).getVolumeFactor(), tempMaeFirst, tempMaeSecond, tempMaeThird,
				tempMaeFourth, tempMaeFifth, tempMaeSixt, main, 0, replaceLast);
	}
}
