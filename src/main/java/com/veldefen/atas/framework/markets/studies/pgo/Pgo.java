/*
 * Computes a study series from high, low and close inputs for a given period, and keeps one
 * instance per settings object in a static cache. The constructor takes one published output
 * series and two scratch series from the chart's quote source. rebuildData recomputes everything
 * through the PGO algorithm, while updateData recomputes only index 0 for live changes. Time
 * stamps come from the parent study, and release drops the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.pgo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Pgo extends StudyData {

	/**
	 * Builds a new instance on a cache miss; getInstance and release both key the cache by the
	 * PgoSettings object.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings studyDataSettings) {
			return buildStudyData((PgoSettings) studyDataSettings);
		}

		public Pgo buildStudyData(final PgoSettings studyDataSettings) {
			return new Pgo(studyDataSettings);
		}
	};

	public static final Pgo getInstance(final PgoSettings pgoSettings) {
		return (Pgo) INSTANCES_CACHE.get(pgoSettings);
	}

	private final Duplicable main;
	private final Duplicable tempTr;
	private final Duplicable tempMae;

	private Pgo(final PgoSettings pgoSettings) {
		super(pgoSettings);
		final QuoteSource quoteSource = pgoSettings.getChartData().getQuoteSource();
		this.main = quoteSource.getQuote(this, PgoProperty.getInstance().getOutputSeriesProperty(PgoProperty.OUTPUT_SERIES_MAIN));
		// Scratch series with no series property: they carry the true range and its moving average
		// between calls and are not put in outputSeriesByCode, so main is the only series exposed.
		this.tempTr = quoteSource.getQuote(this, null);
		this.tempMae = quoteSource.getQuote(this, null);
		this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearData() {
		this.main.clear();
		this.tempTr.clear();
		this.tempMae.clear();
	}

	public DoubleSeries getMain() {
		return this.main;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((PgoSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return this.main.isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rebuildData() {
		StudyAlgorithm.PGO.compute(((PgoSettings) getSettings()).getSourceHighs(),
				((PgoSettings) getSettings()).getSourceLows(), ((PgoSettings) getSettings()).getSourceCloses(),
				((PgoSettings) getSettings()).getPeriod(), this.tempTr, this.tempMae, this.main);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		INSTANCES_CACHE.remove((PgoSettings) getSettings());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateData(final boolean newValues) {
		// Passes index 0 and the caller's flag, so the algorithm appends when newValues is true
		// and calls add otherwise; unlike rebuildData nothing is cleared, so the scratch series
		// keep what earlier runs left.
		StudyAlgorithm.PGO.compute(((PgoSettings) getSettings()).getSourceHighs(),
				((PgoSettings) getSettings()).getSourceLows(), ((PgoSettings) getSettings()).getSourceCloses(),
				((PgoSettings) getSettings()).getPeriod(), this.tempTr, this.tempMae, this.main, 0, newValues);
	}

}
