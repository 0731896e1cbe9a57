/*
 * Exposes the simple moving average as a cached study with one output series, filled by the shared
 * SMA algorithm from the closes held in its SmaSettings. getInstance looks the settings up in a
 * static cache and builds a new Sma on a miss, and release removes that entry. rebuildData
 * recomputes the whole series, whereas updateData computes only the value for start index 0 and
 * passes the appending flag on.
 */
package com.veldefen.atas.framework.markets.studies.sma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Sma extends StudyData {
	/**
	 * Shared by every Sma; the anonymous subclass tells the cache how to build a missing entry,
	 * casting the settings to SmaSettings.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return new Sma((SmaSettings) settings);
		}
	};

	public static final Sma getInstance(SmaSettings settings) {
		return (Sma) INSTANCES_CACHE.get(settings);
	}

	private final Duplicable main;

	private Sma(SmaSettings settings) {
		super(settings);

		QuoteSource quoteSource = settings.getChartData().getQuoteSource();

		this.main = quoteSource.getQuote(this, SmaProperty.getInstance().getOutputSeriesProperty(SmaProperty.OUTPUT_SERIES_MAIN));

		// Puts the series into the inherited output map under its own code, so it can be found as
		// this study's output.
		super.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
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
		// Time stamps come from the parent study, so this series keeps no timing of its own.
		return ((SmaSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.SMA.compute(((SmaSettings) getSettings()).getSourceCloses(), ((SmaSettings) getSettings()).getPeriod(), main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((SmaSettings) getSettings());
	}

	@Override
	public void updateData(boolean appending) {
		StudyAlgorithm.SMA.compute(((SmaSettings) getSettings()).getSourceCloses(), ((SmaSettings) getSettings()).getPeriod(), main, 0, appending);
	}
}
