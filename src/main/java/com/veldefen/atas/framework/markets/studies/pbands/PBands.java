/*
 * Builds and caches P-Bands study data for one settings object. It holds upper, lower and average
 * output series plus two hidden slope series. getInstance returns the cached instance for the
 * given settings and creates it on first request, and release drops it from the cache. All
 * computation goes to the PBANDS algorithm: rebuildData recalculates every point from the source
 * highs and lows, while updateData recomputes only index 0. The slope series are working buffers
 * that the algorithm fills and reads, and they are never published as outputs.
 */
package com.veldefen.atas.framework.markets.studies.pbands;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class PBands extends StudyData {
	/**
	 * Builds a PBands when the cache has none for the given settings; the cast assumes only
	 * PBandsSettings reach this cache.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public PBands buildStudyData(final StudyDataSettings settings) {
			return new PBands((PBandsSettings) settings);
		}
	};

	private final Duplicable upper;
	private final Duplicable lower;
	private final Duplicable average;
	private final Duplicable slopeHigh;
	private final Duplicable slopeLow;

	private PBands(final PBandsSettings settings) {
		super(settings);
		QuoteSource source = settings.getChartData().getQuoteSource();
		upper = source.getQuote(this, PBandsProperty.getInstance().getOutputSeriesProperty(PBandsProperty.OUTPUT_SERIES_UPPER));
		lower = source.getQuote(this, PBandsProperty.getInstance().getOutputSeriesProperty(PBandsProperty.OUTPUT_SERIES_LOWER));
		average = source.getQuote(this, PBandsProperty.getInstance().getOutputSeriesProperty(PBandsProperty.OUTPUT_SERIES_AVERAGE));
		// The slope series get no output property and are kept out of outputSeriesByCode, so only
		// the three bands can be looked up by code.
		slopeHigh = source.getQuote(this, null);
		slopeLow = source.getQuote(this, null);
		
		outputSeriesByCode.put(upper.getDataSeries().getCode(),upper);
		outputSeriesByCode.put(lower.getDataSeries().getCode(),lower);
		outputSeriesByCode.put(average.getDataSeries().getCode(),average);
	}

	public static final PBands getInstance(final PBandsSettings settings) {
		return (PBands) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		// Clear calculation related data
		slopeHigh.clear();
		slopeLow.clear();
		upper.clear();
		lower.clear();
		average.clear();
	}

	public final DoubleSeries getAverage() {
		return average;
	}

	public final DoubleSeries getLower() {
		return lower;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps come from the parent study named in the settings, so the bands line up with
		// its points instead of keeping a series of their own.
		return ((PBandsSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public final DoubleSeries getUpper() {
		return upper;
	}

	public boolean isEmpty() {
		return upper.isValid();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.PBANDS.compute(((PBandsSettings) getSettings()).getSourceHighs(), ((PBandsSettings) getSettings()).getSourceLows(), ((PBandsSettings) getSettings()).getPeriod(), slopeHigh, slopeLow, upper, lower, average);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((PBandsSettings) getSettings());
	}

	@Override
	public void updateData(final boolean updated) {
		StudyAlgorithm.PBANDS.compute(((PBandsSettings) getSettings()).getSourceHighs(), ((PBandsSettings) getSettings()).getSourceLows(), ((PBandsSettings) getSettings()).getPeriod(), slopeHigh, slopeLow, upper, lower, average, 0, updated);
	}
}
