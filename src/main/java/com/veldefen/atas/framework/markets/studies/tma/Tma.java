/*
 * Exposes a triangular moving average of one close series as a chart study with one output series.
 * Instances are shared through a static cache keyed by settings, and release drops the entry
 * again. The constructor takes the output series from the chart's quote source and registers it by
 * code. rebuildData refills the whole series and updateData recomputes index 0 only; both read the
 * period and closes from the settings.
 */
package com.veldefen.atas.framework.markets.studies.tma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Tma extends StudyData {

	/**
	 * Builds a Tma when get misses; the typed overload keeps the settings cast in one place.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((TmaSettings) settings);
		}
		public Tma buildStudyData(TmaSettings tmaSettings) {
			return new Tma(tmaSettings);
		}
	};

	private final Duplicable main;
	
	private Tma(TmaSettings settings) {
		super(settings);
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		this.main= quoteSource.getQuote(this, TmaProperty.getInstance().getOutputSeriesProperty(TmaProperty.OUTPUT_SERIES_MAIN));
		// Registering under the series code lets lookups by code in the base class reach this
		// output.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Tma getInstance(TmaSettings tmaSettings) {
		return (Tma) INSTANCES_CACHE.get(tmaSettings);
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
		return ((TmaSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isValid();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.TMA.compute(((TmaSettings) getSettings()).getSourceCloses(), ((TmaSettings) getSettings()).getPeriod(), main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((TmaSettings) getSettings());
	}

	/**
	 * newBar is passed as the append flag: true appends a value for a new bar, and false goes
	 * through add instead.
	 */
	@Override
	public void updateData(boolean newBar) {
		StudyAlgorithm.TMA.compute(((TmaSettings) getSettings()).getSourceCloses(), ((TmaSettings) getSettings()).getPeriod(), main, 0, newBar);
	}

}
