/*
 * Holds one RAVI study: a main output series plus two working series for the short and long
 * exponential averages, all filled by StudyAlgorithm.RAVI from the settings' closes and cycles.
 * Callers get instances only from a static cache keyed by settings. rebuildData recomputes the
 * whole history, updateData recomputes offset 0, and release removes the cache entry.
 */
package com.veldefen.atas.framework.markets.studies.ravi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Ravi extends StudyData {

	/*
	 * Cache for StudyData instances
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings studySettings) {
			return buildStudyData((RaviSettings) studySettings);
		}

		// The generic override narrows to this overload. The cast fails with ClassCastException
		// for settings of another study.
		public Ravi buildStudyData(final RaviSettings studySettings) {
			return new Ravi(studySettings);
		}

	};

	/*
	 * Data
	 */

	private final Duplicable main;

	/**
	 * These working series are owned by this instance and passed to every StudyAlgorithm.RAVI call
	 * alongside main.
	 */
	private final Duplicable tempMaeFirst;
	private final Duplicable tempMaeSecond;

	public static final Ravi getInstance(final RaviSettings studySettings) {
		return (Ravi) INSTANCES_CACHE.get(studySettings);
	}

	private Ravi(final RaviSettings studySettings) {
		super(studySettings);

		/*
		 * Create output series
		 */
		final QuoteSource quoteSource = studySettings.getChartData().getQuoteSource();
		main = quoteSource.getQuote(this, RaviProperty.getInstance().getOutputSeriesProperty(RaviProperty.OUTPUT_SERIES_MAIN));
		// These are requested with no series property and never put in outputSeriesByCode, so only
		// main is published by code.
		tempMaeFirst = quoteSource.getQuote(this, null);
		tempMaeSecond = quoteSource.getQuote(this, null);

		/*
		 * Register output series
		 */
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	/*
	 * Getters and accessors
	 */

	@Override
	public void clearData() {
		this.main.clear();
		this.tempMaeFirst.clear();
		// The working series are cleared as well as main. isEmpty looks only at main.
		this.tempMaeSecond.clear();
	}

	public DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		final RaviSettings studySettings = (RaviSettings) getSettings();
		return studySettings.getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData() {
		/*
		 * Compute in buffer
		 */
		final RaviSettings studySettings = (RaviSettings) getSettings();
		// The argument order matters: short-cycle series, then long-cycle series, then the output.
		StudyAlgorithm.RAVI.compute(studySettings.getSourceCloses(), studySettings.getShortCycle(), studySettings.getLongCycle(), tempMaeFirst, tempMaeSecond, main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((RaviSettings) getSettings());
	}

	@Override
	public void updateData(final boolean rebuildBuffer) {
		/*
		 * Compute algorithm from index
		 */
		final RaviSettings studySettings = (RaviSettings) getSettings();
		// Only offset 0 is computed. rebuildBuffer is passed through and decides how the new
		// points are written.
		StudyAlgorithm.RAVI.compute(studySettings.getSourceCloses(), studySettings.getShortCycle(), studySettings.getLongCycle(), tempMaeFirst, tempMaeSecond, main, 0, rebuildBuffer);
	}

}
