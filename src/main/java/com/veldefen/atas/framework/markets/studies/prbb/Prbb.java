/*
 * Prbb holds the output of a band-width study computed by the PRBB algorithm from high and low
 * series over one period. Besides the main output, it keeps five scratch series that the algorithm
 * fills through PBANDS; only main is registered as an output. Instances are shared through a
 * static cache keyed by PrbbSettings, found with getInstance and dropped with release. rebuildData
 * recomputes everything, while updateData computes offset 0 only.
 */
package com.veldefen.atas.framework.markets.studies.prbb;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Prbb extends StudyData {

	/**
	 * The cache calls buildStudyData to create instances; the cast makes settings of any other
	 * type fail with ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings studyDataSettings) {
			return buildStudyData((PrbbSettings)studyDataSettings);
		}
		public Prbb buildStudyData(PrbbSettings settings) {
			return new Prbb(settings);
		}
	};

	public static final Prbb getInstance(PrbbSettings settings) {
		return (Prbb)Prbb.INSTANCES_CACHE.get(settings);
	}
	
	public final DoubleSeries getMain() {
		return this.main;
	}
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((PrbbSettings)this.getSettings()).getParentStudy().getTimeStamps();
	}
	
	private final Duplicable main;
	private final Duplicable tempSlopeHigh;
	private final Duplicable tempSlopeLow;
	private final Duplicable tempUpper;
	private final Duplicable tempLower;
	private final Duplicable tempAverage;
	
	private Prbb(PrbbSettings settings) {
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		
		this.main = quoteSource.getQuote(this, PrbbProperty.getInstance().getOutputSeriesProperty(PrbbProperty.OUTPUT_SERIES_MAIN));
		// The scratch series are fetched with no property and are never put in outputSeriesByCode,
		// so they cannot be looked up by code like main.
		this.tempSlopeHigh = quoteSource.getQuote(this, null);
		this.tempSlopeLow = quoteSource.getQuote(this, null);
		this.tempUpper = quoteSource.getQuote(this, null);
		this.tempLower = quoteSource.getQuote(this, null);
		this.tempAverage = quoteSource.getQuote(this, null);

		super.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	}

	@Override
	public void clearData() {
		// All six series are cleared together, because each main value is read from the scratch
		// series the algorithm fills.
		this.main.clear();
		this.tempSlopeHigh.clear();
		this.tempSlopeLow.clear();
		this.tempUpper.clear();
		this.tempLower.clear();
		this.tempAverage.clear();
	}
	public boolean isEmpty() {
		return this.main.isEmpty();
	}
	@Override
	public void rebuildData() {
		StudyAlgorithm.PRBB.compute(
			((PrbbSettings)this.getSettings()).getSourceHighs(),
			((PrbbSettings)this.getSettings()).getSourceLows(),
			((PrbbSettings)this.getSettings()).getPeriod(),
			this.tempSlopeHigh,
			this.tempSlopeLow,
			this.tempUpper,
			this.tempLower,
			this.tempAverage,
			this.main
		);
	}
	@Override
	public void release() {
		Prbb.INSTANCES_CACHE.remove((PrbbSettings)super.getSettings());
	}
	@Override
	public void updateData(boolean includedLastPoint) {
		// These are the same five scratch series that rebuildData uses, and they are not cleared
		// here, so their contents carry over from earlier calls.
		StudyAlgorithm.PRBB.compute(
			((PrbbSettings)this.getSettings()).getSourceHighs(),
			((PrbbSettings)this.getSettings()).getSourceLows(),
			((PrbbSettings)this.getSettings()).getPeriod(),
			this.tempSlopeHigh,
			this.tempSlopeLow,
			this.tempUpper,
			this.tempLower,
			this.tempAverage,
			this.main,
			0,
			includedLastPoint
		);
	}
}
