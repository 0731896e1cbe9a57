/*
 * Runs the SMI as a cached study with two visible outputs, the SMI line and its signal line, plus
 * six scratch series for the intermediate distances, ranges and their smoothed forms. getInstance
 * shares one Smi per settings through a static cache, and release removes it. The three EMA
 * smoothing factors are fixed at construction from the settings' periods. They are passed with
 * every series to the shared SMI algorithm on each rebuildData or updateData call, so scratch and
 * output series are always advanced together.
 */
package com.veldefen.atas.framework.markets.studies.smi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Smi extends StudyData {
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return new Smi((SmiSettings) settings);
		}
	};

	public static final Smi getInstance(SmiSettings settings) {
		return (Smi) INSTANCES_CACHE.get(settings);
	}

	private final Duplicable smiLine;
	private final Duplicable smiSignalLine;

	/**
	 * Requested with a null property and never added to the output map, so these stay internal to
	 * the computation.
	 */
	private final Duplicable tempDistances;
	private final Duplicable tempMaxhigMinusLow;
	private final Duplicable tempMaeDs1;
	private final Duplicable tempMaeDs2;
	private final Duplicable tempMaeDhl1;
	private final Duplicable tempMaeDhl2;

	/**
	 * Each factor is 2 / (period + 1); with the default smoothing periods 25 and 2 and signal
	 * period 9 they come to about 0.0769, 0.667 and 0.2.
	 */
	private final double smoothFactor1;
	private final double smoothFactor2;
	private final double smoothSignalFactor;

	private Smi(SmiSettings settings) {
		super(settings);

		QuoteSource quoteSource = settings.getChartData().getQuoteSource();

		this.smiLine = quoteSource.getQuote(this, SmiProperty.getInstance().getOutputSeriesProperty(SmiProperty.OUTPUT_SERIES_SMI_LINE));
		this.smiSignalLine = quoteSource.getQuote(this, SmiProperty.getInstance().getOutputSeriesProperty(SmiProperty.OUTPUT_SERIES_SMI_SIGNAL_LINE));

		this.tempDistances = quoteSource.getQuote(this, null);
		this.tempMaxhigMinusLow = quoteSource.getQuote(this, null);
		this.tempMaeDs1 = quoteSource.getQuote(this, null);
		this.tempMaeDs2 = quoteSource.getQuote(this, null);
		this.tempMaeDhl1 = quoteSource.getQuote(this, null);
		this.tempMaeDhl2 = quoteSource.getQuote(this, null);

		// Only the two visible lines are registered as outputs, each under its own code.
		super.outputSeriesByCode.put(smiLine.getDataSeries().getCode(), smiLine);
		super.outputSeriesByCode.put(smiSignalLine.getDataSeries().getCode(), smiSignalLine);

		smoothFactor1 = 2d / (settings.getSmoothPeriod1() + 1);
		smoothFactor2 = 2d / (settings.getSmoothPeriod2() + 1);
		smoothSignalFactor = 2d / (settings.getSignalPeriod() + 1);
	}

	@Override
	public void clearData() {
		// Every series is emptied together because the algorithm builds each scratch series from
		// the one before it, and leftover values would mix with new ones.
		smiLine.clear();
		smiSignalLine.clear();

		tempDistances.clear();
		tempMaxhigMinusLow.clear();
		tempMaeDs1.clear();
		tempMaeDs2.clear();
		tempMaeDhl1.clear();
		tempMaeDhl2.clear();
		smiLine.clear();
	}

	public DoubleSeries getSmiLine() {
		return smiLine;
	}

	public DoubleSeries getSmiSignalLine() {
		return smiSignalLine;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((SmiSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return smiLine.isEmpty();
	}

	@Override
	public void rebuildData() {
		// Full rebuild: the algorithm clears all eight series itself, then refills them from the
		// highest start index down to 0.
		StudyAlgorithm.SMI.compute(((SmiSettings) getSettings()).getSourceHighs(), ((SmiSettings) getSettings()).getSourceLows(), ((SmiSettings) getSettings()).getSourceCloses(), ((SmiSettings) getSettings()).getPeriod(), smoothFactor1, ((SmiSettings) getSettings()).getSmoothPeriod1(), smoothFactor2, ((SmiSettings) getSettings()).getSmoothPeriod2(), smoothSignalFactor, ((SmiSettings) getSettings()).getSignalPeriod(), tempDistances, tempMaxhigMinusLow, tempMaeDs1, tempMaeDs2, tempMaeDhl1, tempMaeDhl2, smiLine, smiSignalLine);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((SmiSettings) getSettings());
	}

	@Override
	public void updateData(boolean appending) {
		// Incremental step for start index 0 only; the flag tells every stage whether to append or
		// add.
		StudyAlgorithm.SMI.compute(((SmiSettings) getSettings()).getSourceHighs(), ((SmiSettings) getSettings()).getSourceLows(), ((SmiSettings) getSettings()).getSourceCloses(), ((SmiSettings) getSettings()).getPeriod(), smoothFactor1, ((SmiSettings) getSettings()).getSmoothPeriod1(), smoothFactor2, ((SmiSettings) getSettings()).getSmoothPeriod2(), smoothSignalFactor, ((SmiSettings) getSettings()).getSignalPeriod(), tempDistances, tempMaxhigMinusLow, tempMaeDs1, tempMaeDs2, tempMaeDhl1, tempMaeDhl2, smiLine, smiSignalLine, 0, appending);
	}
}
