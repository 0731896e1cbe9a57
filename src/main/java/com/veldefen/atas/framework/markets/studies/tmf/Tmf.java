/*
 * Keeps one computed output series for a study built from highs, lows, closes and volumes, plus
 * three working series that the calculation keeps between calls. Instances come only from
 * getInstance, which goes through a static cache keyed by the settings, and release removes the
 * entry again. rebuildData recomputes everything from the source series. updateData processes only
 * index 0, the newest point, so the earlier points reach the working series through rebuildData.
 * Only main is registered as an output series.
 */
package com.veldefen.atas.framework.markets.studies.tmf;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Tmf extends StudyData {
	/**
	 * The cache calls buildStudyData when it has no instance for the given settings; the cast
	 * assumes every settings object handed to this cache is a TmfSettings.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((TmfSettings) settings);
		}

		public Tmf buildStudyData(final TmfSettings settings) {
			return new Tmf(settings);
		}
	};
	
	private final Duplicable main;
	
	public static final Tmf getInstance(final TmfSettings settings) {
		return (Tmf) INSTANCES_CACHE.get(settings);
	}

	private final Duplicable tempEmaVolume;
	private final Duplicable tempRangeV;
	private final Duplicable tempEmaRangeV;
	
	private Tmf(final TmfSettings settings) {
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		
		this.main = quoteSource.getQuote(this, TmfProperty.getInstance().getOutputSeriesProperty(TmfProperty.OUTPUT_SERIES_MAIN));
		
		// The three working series get no output property, unlike main, and are never put in
		// outputSeriesByCode, so they stay internal to the calculation.
		this.tempEmaVolume = quoteSource.getQuote(this, null);
		this.tempRangeV = quoteSource.getQuote(this, null);
		this.tempEmaRangeV = quoteSource.getQuote(this, null);
		
		super.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	}

	@Override
	public void clearData() {
		this.main.clear();

		this.tempEmaVolume.clear();
		this.tempRangeV.clear();
		this.tempEmaRangeV.clear();
	}

	public final DoubleSeries getMain() {
		return this.main;
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#getTimeStamps()
	 */
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((TmfSettings) this.getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return this.main.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#rebuildData()
	 */
	@Override
	public void rebuildData() {
		StudyAlgorithm.TMF.compute(((TmfSettings) this.getSettings()).getSourceHighs(), ((TmfSettings) this.getSettings()).getSourceLows(), ((TmfSettings) this.getSettings()).getSourceCloses(), ((TmfSettings) this.getSettings()).getSourceVolumes(), ((TmfSettings) this.getSettings()).getPeriod(), this.tempEmaVolume, this.tempRangeV, this.tempEmaRangeV, this.main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((TmfSettings) this.getSettings());
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#updateData(boolean)
	 */
	@Override
	public void updateData(final boolean newUpdate) {
		// Only index 0 is recomputed here; newUpdate is passed through to TmfAlgo, which uses it
		// for both EMA steps and for both of its writes.
		StudyAlgorithm.TMF.compute(((TmfSettings) this.getSettings()).getSourceHighs(), ((TmfSettings) this.getSettings()).getSourceLows(), ((TmfSettings) this.getSettings()).getSourceCloses(), ((TmfSettings) this.getSettings()).getSourceVolumes(), ((TmfSettings) this.getSettings()).getPeriod(), this.tempEmaVolume, this.tempRangeV, this.tempEmaRangeV, this.main, 0, newUpdate);
	}
}
