/*
 * Holds the two output series of one study instance and keeps them filled from the closes in its
 * settings. Instances come only from getInstance, which asks a static cache keyed by the settings,
 * and release removes that entry again. The constructor obtains both series from the chart's quote
 * source and registers them by code. After that, rebuildData clears and refills them through
 * StudyAlgorithm.UI, and updateData adds the one value computed at offset 0, appended when forward
 * is true.
 */
package com.veldefen.atas.framework.markets.studies.ui;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Ulcer index study data. Holds the plus and minus series.
 */
public class Ui extends StudyData {

	/*
	 * cache of instances
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// The cast sends the call to the typed overload below; settings of any other class
			// make it throw ClassCastException.
			return buildStudyData((UiSettings) settings);
		}

		public Ui buildStudyData(UiSettings settings) {
			return new Ui(settings);
		}
	};

	public static final Ui getInstance(UiSettings settings) {
		return (Ui) INSTANCES_CACHE.get(settings);
	}

	private final Duplicable plus;
	private final Duplicable minus;

	private Ui(UiSettings settings) {
		super(settings);

		// get the quotes source
		QuoteSource quoteSource = settings.getChartData().getQuoteSource();

		// get the output series from the quotes source
		plus = quoteSource.getQuote(this, UiProperty.getInstance().getOutputSeriesProperty(UiProperty.OUTPUT_SERIES_PLUS));
		minus = quoteSource.getQuote(this, UiProperty.getInstance().getOutputSeriesProperty(UiProperty.OUTPUT_SERIES_MINUS));

		// add to the map
		outputSeriesByCode.put(plus.getDataSeries().getCode(), plus);
		// Both series are registered in the inherited outputSeriesByCode map under the code of
		// their own data series.
		outputSeriesByCode.put(minus.getDataSeries().getCode(), minus);
	}

	@Override
	public void clearData() {
		plus.clear();
		minus.clear();
	}

	/**
	 * @return the minus
	 */
	public DoubleSeries getMinus() {
		return minus;
	}

	/**
	 * @return the plus
	 */
	public DoubleSeries getPlus() {
		return plus;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Timestamps are not kept here but read from the parent study held by the settings.
		return ((UiSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		// Checking plus alone is enough because the algorithm writes to plus and minus together or
		// skips both.
		return plus.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.UI.compute(((UiSettings) getSettings()).getSourceCloses(), ((UiSettings) getSettings()).getPeriod(), plus, minus);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((UiSettings) getSettings());
	}

	@Override
	public void updateData(boolean forward) {
		// Offset 0 evaluates only the window that starts at index 0; forward appends the pair,
		// otherwise it is passed to add.
		StudyAlgorithm.UI.compute(((UiSettings) getSettings()).getSourceCloses(), ((UiSettings) getSettings()).getPeriod(), plus, minus, 0, forward);
	}

}
