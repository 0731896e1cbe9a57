/*
 * Exposes the RSI indicator as a chart study: settings supply the close series and period,
 * rebuildData recomputes every value from scratch, and updateData recomputes only the latest bar.
 * Two work series keep the running average gain and loss between calls, and each smoothing step
 * reads them, so they must stay in step with the output; clearData empties all three together.
 * Instances are shared through a static cache keyed by settings, and release removes this one from
 * it.
 */
package com.veldefen.atas.framework.markets.studies.rsi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Rsi extends StudyData{

	/**
	 * Builds a new Rsi when the cache has none for the given settings; the cast assumes only
	 * RsiSettings reach this cache.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((RsiSettings)settings);
		}
		
		public Rsi buildStudyData(RsiSettings settings) {
			return new Rsi(settings, null);
		}
	};
	
	private final unnamed.Duplicable tempAverageGain;
	private final unnamed.Duplicable tempAverageLoss;
	private final unnamed.Duplicable main;
	
	public Rsi(RsiSettings settings, Rsi source) {
		this(settings);
	}
	
	private Rsi(RsiSettings settings) {
		super(settings);
		final unnamed.QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		//Temp data
		tempAverageGain = quoteSource.getQuote(this, null);
		tempAverageLoss = quoteSource.getQuote(this, null);
		//Output data
		main = quoteSource.getQuote(this, RsiProperty.getInstance().getOutputSeriesProperty(RsiProperty.OUTPUT_SERIES_MAIN));
		//Send them to the cache map
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public final static Rsi getInstance(RsiSettings settings) {
		return (Rsi) INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		//Output only
		main.clear();
		//Temp data
		tempAverageGain.clear();
		tempAverageLoss.clear();
	}
	
	public final unnamed.DoubleSeries getMain() {
		return main;
	}
	
	@Override
	public final unnamed.DoubleSeries getTimeStamps() {
		return ((RsiSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData() {
		unnamed.StudyAlgorithm.RSI.compute(((RsiSettings)getSettings()).getSourceCloses(), ((RsiSettings)getSettings()).getPeriod(), tempAverageGain, tempAverageLoss, main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((RsiSettings)getSettings());
	}

	@Override
	public void updateData(boolean tracePeak) {
		// Computes only offset 0, the latest bar. With tracePeak set (a new bar), a value is
		// appended; otherwise the last value is overwritten.
		unnamed.StudyAlgorithm.RSI.compute(((RsiSettings)getSettings()).getSourceCloses(), ((RsiSettings)getSettings()).getPeriod(), tempAverageGain, tempAverageLoss, main, 0, tracePeak);
	}
}
