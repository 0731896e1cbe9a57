/*
 * Computes and holds the three bands of a channel study over a chart's opens, highs and lows.
 * Instances come from a shared StudyDataCache through getInstance and leave it through release.
 * The constructor asks the chart's quote source for one series per output band and registers each
 * one by its code. rebuildData clears and refills all bands through StudyAlgorithm.DONCH, while
 * updateData recomputes only source index 0; both read period, extreme, margin and the sources
 * from the DonChSettings held by the base class.
 */
package com.veldefen.atas.framework.markets.studies.donch;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class DonCh extends StudyData {

	/**
	 * The one-argument override narrows the settings to DonChSettings, so passing any other
	 * settings type fails with a ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((DonChSettings) settings);
		}
		
		public DonCh buildStudyData(final DonChSettings settings) {
			return new DonCh(settings);
		}
	};

	public static final DonCh getInstance(final DonChSettings settings) {
		return (DonCh) INSTANCES_CACHE.get(settings);
	}
	
	private final Duplicable upper;
	private final Duplicable middle;
	private final Duplicable lower;
	
	/**
	 * Private, so new instances are made only through the cache's buildStudyData.
	 */
	private DonCh(final DonChSettings settings) {
		super(settings);
		
		final QuoteSource sourceQuoteHistory = settings.getChartData().getQuoteSource();
		upper = sourceQuoteHistory.getQuote(this, DonChProperty.getInstance().getOutputSeriesProperty(DonChProperty.OUTPUT_SERIES_UPPER));
		middle = sourceQuoteHistory.getQuote(this, DonChProperty.getInstance().getOutputSeriesProperty(DonChProperty.OUTPUT_SERIES_MIDDLE));
		lower = sourceQuoteHistory.getQuote(this, DonChProperty.getInstance().getOutputSeriesProperty(DonChProperty.OUTPUT_SERIES_LOWER));
		
		// Each band goes into the inherited outputSeriesByCode map under its own series code; a
		// later band with the same code would replace an earlier one.
		outputSeriesByCode.put(upper.getDataSeries().getCode(), upper);
		outputSeriesByCode.put(middle.getDataSeries().getCode(), middle);
		outputSeriesByCode.put(lower.getDataSeries().getCode(), lower);
	}

	@Override
	public void clearData() {
		upper.clear();
		middle.clear();
		lower.clear();
	}

	public final DoubleSeries getLower() {
		return lower;
	}

	public final DoubleSeries getMiddle() {
		return middle;
	}

	/**
	 * The bands carry no times of their own; their x-axis is the parent study's timestamp series.
	 */
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((DonChSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public final DoubleSeries getUpper() {
		return upper;
	}

	/**
	 * True only when all three bands are empty.
	 */
	public boolean isEmpty() {
		return upper.isEmpty() && middle.isEmpty() && lower.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.DONCH.compute(((DonChSettings) getSettings()).getSourceOpens(), ((DonChSettings) getSettings()).getSourceHighs(), ((DonChSettings) getSettings()).getSourceLows(), ((DonChSettings) getSettings()).getPeriod(), ((DonChSettings) getSettings()).getExtreme(), ((DonChSettings) getSettings()).getMargin(), upper, middle, lower);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((DonChSettings) getSettings());
	}

	@Override
	public void updateData(final boolean repainting) {
		// Recomputes only source index 0; the repainting flag picks append when true and add when
		// false.
		StudyAlgorithm.DONCH.compute(((DonChSettings) getSettings()).getSourceOpens(), ((DonChSettings) getSettings()).getSourceHighs(), ((DonChSettings) getSettings()).getSourceLows(), ((DonChSettings) getSettings()).getPeriod(), ((DonChSettings) getSettings()).getExtreme(), ((DonChSettings) getSettings()).getMargin(), upper, middle, lower, 0, repainting);
	}
}
