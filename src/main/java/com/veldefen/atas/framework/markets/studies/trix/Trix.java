/*
 * Computes the TRIX study on a closes series: three chained exponential moving averages, then a
 * one-bar percent change written to one main output series. The three intermediate series come
 * from the quote source with no series property and are not registered as outputs. They persist
 * between calls because updateData computes incrementally from them. rebuildData recomputes
 * everything from the closes, updateData handles the latest bar, and instances are shared through
 * a cache keyed by settings.
 */
package com.veldefen.atas.framework.markets.studies.trix;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Trix extends StudyData {
	/**
	 * The untyped override casts to TrixSettings and delegates to the typed overload.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings instanceSettings) {
			return this.buildStudyData((TrixSettings) instanceSettings);
		}

		public Trix buildStudyData(final TrixSettings instanceSettings) {
			return new Trix(instanceSettings);
		}
	};

	private final Duplicable tempMae1;
	private final Duplicable tempMae2;
	private final Duplicable tempMae3;
	private final Duplicable main;
	/**
	 * Fixed at construction from the period: the default period of 15 gives 2.0 / 16 = 0.125. The
	 * 2.0d literal keeps the division in floating point.
	 */
	private final double smoothFactor;

	private Trix(final TrixSettings instanceSettings) {
		super(instanceSettings);
		final QuoteSource quoteSource = instanceSettings.getChartData()
				.getQuoteSource();
		this.tempMae1 = quoteSource
				.getQuote(this, null);
		this.tempMae2 = quoteSource
				.getQuote(this, null);
		this.tempMae3 = quoteSource
				.getQuote(this, null);
		this.main = quoteSource
				.getQuote(
						this,
						TrixProperty.getInstance().getOutputSeriesProperty(
								TrixProperty.OUTPUT_SERIES_MAIN));
		// Only main is registered, so it is the one output the base class can find by code.
		this.outputSeriesByCode.put(this.main.getDataSeries().getCode(),
				this.main);
		// EMA smoothing factor 2 / (period + 1)
		this.smoothFactor = 2.0d / (instanceSettings.getPeriod() + 1);
	}

	public static final Trix getInstance(final TrixSettings instanceSettings) {
		return (Trix) INSTANCES_CACHE.get(instanceSettings);
	}

	@Override
	public void clearData() {
		this.main.clear();
		this.tempMae1.clear();
		this.tempMae2.clear();
		this.tempMae3.clear();
	}

	public final DoubleSeries getMain() {
		return this.main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((TrixSettings) this.getSettings()).getParentStudy()
				.getTimeStamps();
	}

	public boolean isEmpty() {
		return this.main.isEmpty();
	}

	@Override
	public void rebuildData() {
		// The seven-argument compute clears all four series before recomputing, so a rebuild never
		// appends onto stale values.
		StudyAlgorithm.TRIX.compute(((TrixSettings) this.getSettings())
				.getSourceCloses(),
				((TrixSettings) this.getSettings()).getPeriod(),
				this.smoothFactor, this.tempMae1, this.tempMae2, this.tempMae3,
				this.main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((TrixSettings) this.getSettings());
	}

	@Override
	public void updateData(boolean forNewBar) {
		// Offset 0 works on the latest source data and relies on the intermediate series left by
		// earlier calls; forNewBar is passed on as updateNeeded.
		StudyAlgorithm.TRIX.compute(((TrixSettings) this.getSettings())
				.getSourceCloses(),
				((TrixSettings) this.getSettings()).getPeriod(),
				this.smoothFactor, this.tempMae1, this.tempMae2, this.tempMae3,
				this.main, 0, forNewBar);
	}

}
