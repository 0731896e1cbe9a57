/*
 * Computes a pivot, two resistance and two support levels for a chart from the bars of a coarser
 * time scale, plus r1s1 as the difference of r1 and s1. The constructor derives the coarser scale
 * from the chart's own and loads that data through the market data manager. It registers a
 * listener whose rebuild callback recomputes the study. rebuildData may first reload the coarser
 * data with more points, updateData handles only new values at index 0, and release closes the
 * coarser chart interest and drops the instance from the static cache.
 */
package com.veldefen.atas.framework.markets.studies.pivotpoint;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartDataListener;
import com.veldefen.atas.framework.markets.InstrumentInterest;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import unnamed.DifferenceSeries;
import unnamed.ChartInterest;
import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.MarketDataManager;
import unnamed.ProviderInterest;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class PivotPoint extends StudyData {

	/**
	 * Listens to the coarser chart data; only onChartDataRebuild acts, by calling the inherited
	 * rebuild(), and the other callbacks do nothing.
	 */
	public class ChartChangesListener implements ChartDataListener.ChartDataEventListener {

		private ChartChangesListener() {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void afterChartDataIncreased(final ChartInterest chartInterest) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void afterChartDataUpdated(final ChartInterest chartInterest) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void beforeChartDataIncreased(final ChartInterest chartInterest) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onChartDataNotAvailable(final ChartInterest chartInterest) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onChartDataRebuild(final ChartInterest chartInterest) {
			rebuild();
		}

	}

	/**
	 * Time scales in seconds: one day (24 x 3600), seven days, thirty days and 365 days.
	 */
	private static final int TS_DAILY = 86400;
	private static final int TS_WEEKLY = 604800;
	private static final int TS_MONTHLY = 2592000;
	private static final int TS_YEARLY = 31536000;

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings studyDataSettings) {
			return buildStudyData((PivotPointSettings) studyDataSettings);
		}

		public PivotPoint buildStudyData(final PivotPointSettings studyDataSettings) {
			return new PivotPoint(studyDataSettings);
		}
	};

	public static final PivotPoint getInstance(final PivotPointSettings studyDataSettings) {
		return (PivotPoint) INSTANCES_CACHE.get(studyDataSettings);
	}

	/**
	 * Subscription to the coarser chart data; it stays null when that data could not be loaded,
	 * and then rebuildData and updateData do nothing.
	 */
	private ChartInterest upperChartInterest = null;

	private final Duplicable r2;
	private final Duplicable r1;
	private final Duplicable pivot;
	private final Duplicable s1;
	private final Duplicable s2;
	/**
	 * Built as a DifferenceSeries over r1 and s1 rather than taken from the quote source; the
	 * algorithm never writes to it.
	 */
	private final Duplicable r1s1;

	private ChartChangesListener chartChangesListener;

	private PivotPoint(final PivotPointSettings studyDataSettings) {
		super(studyDataSettings);
		final QuoteSource quoteSource = studyDataSettings.getChartData().getQuoteSource();
		this.r2 = quoteSource.getQuote(this, PivotPointProperty.getInstance().getOutputSeriesProperty(
				PivotPointProperty.OUTPUT_SERIES_R2));
		this.r1 = quoteSource.getQuote(this, PivotPointProperty.getInstance().getOutputSeriesProperty(
				PivotPointProperty.OUTPUT_SERIES_R1));
		this.pivot = quoteSource.getQuote(this, PivotPointProperty.getInstance().getOutputSeriesProperty(
				PivotPointProperty.OUTPUT_SERIES_PIVOT));
		this.s1 = quoteSource.getQuote(this, PivotPointProperty.getInstance().getOutputSeriesProperty(
				PivotPointProperty.OUTPUT_SERIES_S1));
		this.s2 = quoteSource.getQuote(this, PivotPointProperty.getInstance().getOutputSeriesProperty(
				PivotPointProperty.OUTPUT_SERIES_S2));
		this.r1s1 = new DifferenceSeries(this.r1, this.s1, PivotPointProperty.getInstance().getOutputSeriesProperty(
				PivotPointProperty.OUTPUT_SERIES_R1_S1));
		this.outputSeriesByCode.put(this.r2.getDataSeries().getCode(), this.r2);
		this.outputSeriesByCode.put(this.r1.getDataSeries().getCode(), this.r1);
		this.outputSeriesByCode.put(this.pivot.getDataSeries().getCode(), this.pivot);
		this.outputSeriesByCode.put(this.s1.getDataSeries().getCode(), this.s1);
		this.outputSeriesByCode.put(this.s2.getDataSeries().getCode(), this.s2);
		this.outputSeriesByCode.put(this.r1s1.getDataSeries().getCode(), this.r1s1);
		// The listener must exist before updateUpperChartInterest runs, because the load call
		// passes it in.
		this.chartChangesListener = new ChartChangesListener();
		updateUpperChartInterest();
	}

	private void updateUpperChartInterest() {
		final ChartData parentChartData = ((PivotPointSettings) getSettings()).getChartData();
		final int parentTimeScale = parentChartData.getTimeScale();
		// Picks the next coarser scale: below a day gives daily, a day up to a week gives weekly,
		// a week up to thirty days gives monthly, thirty days up to and including 365 days gives
		// yearly, and longer scales keep their own.
		int upperTimeScale = PivotPoint.TS_DAILY;
		if (parentTimeScale >= PivotPoint.TS_DAILY) {
			upperTimeScale = PivotPoint.TS_WEEKLY;
			if (parentTimeScale >= PivotPoint.TS_WEEKLY) {
				upperTimeScale = PivotPoint.TS_MONTHLY;
				if (parentTimeScale >= PivotPoint.TS_MONTHLY) {
					upperTimeScale = PivotPoint.TS_YEARLY;
					if (parentTimeScale > PivotPoint.TS_YEARLY) {
						upperTimeScale = parentTimeScale;
					}
				}
			}
		}
		// Scales the point count by the ratio of the two scales so both charts span about the same
		// time; an hourly chart (3600) with 500 points and a daily upper scale gets 3600 / 86400 x
		// 500 = 20.8, truncated to 20.
		final int upperInterestPoints = (int) (((double) parentTimeScale / (double) upperTimeScale) * parentChartData
				.getInterestPoints());
		// Reloads only when nothing is loaded yet or more points are needed than the current
		// interest holds, so a smaller need keeps the larger interest.
		if (this.upperChartInterest == null || upperInterestPoints > this.upperChartInterest.getChartData().getInterestPoints()) {
			ProviderInterest providerInterest = null;
			InstrumentInterest instrumentInterest = null;
			final MarketDataManager marketDataManager = parentChartData.getInstrumentData().getProvider().getOwner();
			try {
				providerInterest = marketDataManager.subscribeOpenInterest(parentChartData.getSourceName());
				instrumentInterest = providerInterest.openInstrument(parentChartData.getSymbol());
				// The previous chart interest is closed after the replacement is loaded.
				final ChartInterest oldUpperChartInterest = this.upperChartInterest;
				this.upperChartInterest = instrumentInterest.loadChartDataSyncWith(upperTimeScale, upperInterestPoints,
						this.chartChangesListener);
				if (oldUpperChartInterest != null) {
					MarketDataManager.closeQuietly(oldUpperChartInterest);
				}
			} catch (final Exception e) {
				// A MarketDataException (thrown sneakily by the market data manager) means the
				// upper time scale data is not available; the current interest is kept.
				if (!(e instanceof MarketDataException)) {
					throw e;
				}
			} finally {
				// The provider and instrument interests are closed on every path; only the chart
				// interest stored in the field outlives this method.
				MarketDataManager.closeQuietly(instrumentInterest);
				MarketDataManager.closeQuietly(providerInterest);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearData() {
		this.r2.clear();
		this.r1.clear();
		this.pivot.clear();
		this.s1.clear();
		this.s2.clear();
		this.r1s1.clear();
	}

	public DoubleSeries getPivot() {
		return this.pivot;
	}

	public DoubleSeries getR1() {
		return this.r1;
	}

	public DoubleSeries getR1s1() {
		return this.r1s1;
	}

	public DoubleSeries getR2() {
		return this.r2;
	}

	public DoubleSeries getS1() {
		return this.s1;
	}

	public DoubleSeries getS2() {
		return this.s2;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((PivotPointSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		// Emptiness is judged by pivot alone; the algorithm fills the five level series in the
		// same call.
		return this.pivot.isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rebuildData() {
		// Without a loaded coarser chart there is no source data, so nothing is reloaded or
		// computed.
		if (this.upperChartInterest == null) {
			return;
		}
		// Reloads first in case the parent chart now needs more coarser points, then reads the
		// field once so the compute call uses a single interest throughout.
		updateUpperChartInterest();
		final ChartInterest upperChartInterest = this.upperChartInterest;
		// Parent time stamps decide which coarser bar feeds each output value.
		StudyAlgorithm.PIVOTPOINT.compute(((PivotPointSettings) getSettings()).getChartData().getTimeStamps(), upperChartInterest
				.getChartData().getHighs(), upperChartInterest.getChartData().getLows(), upperChartInterest.getChartData().getCloses(),
				upperChartInterest.getChartData().getTimeStamps(), this.r2, this.r1, this.pivot, this.s1, this.s2);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		// Clears the field before closing, so later updateData calls see null and return, then
		// removes the instance from the cache.
		final ChartInterest oldUpperChartInterest = this.upperChartInterest;
		this.upperChartInterest = null;
		MarketDataManager.closeQuietly(oldUpperChartInterest);
		INSTANCES_CACHE.remove((PivotPointSettings) getSettings());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateData(final boolean newValues) {
		// Only new values are handled; a change to an existing bar leaves the outputs as they are.
		if (!newValues) {
			return;
		}
		// Read once into a local so the null check and the compute call use the same reference.
		final ChartInterest upperChartInterest = this.upperChartInterest;
		if (upperChartInterest == null) {
			return;
		}
		StudyAlgorithm.PIVOTPOINT.compute(((PivotPointSettings) getSettings()).getChartData().getTimeStamps(), upperChartInterest
				.getChartData().getHighs(), upperChartInterest.getChartData().getLows(), upperChartInterest.getChartData().getCloses(),
				upperChartInterest.getChartData().getTimeStamps(), this.r2, this.r1, this.pivot, this.s1, this.s2, 0, newValues);
	}

}
