/*
 * Exposes the RVI study to the chart. Each bar's ratio of close minus open to high minus low goes
 * into the rvi series, and a smoothed signal series follows it. rebuildData recomputes both from
 * the four price series, while updateData recomputes only offset 0, appending when tracePeak is
 * set and overwriting the last value otherwise. Both outputs are registered under their series
 * codes, and instances are shared through a static cache keyed by settings.
 */
package com.veldefen.atas.framework.markets.studies.rvi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Rvi extends StudyData {

	/**
	 * Builds a new Rvi for settings the cache lacks; the cast assumes only RviSettings reach it.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((RviSettings)settings);
		}
		
		public Rvi buildStudyData(RviSettings settings) {
			return new Rvi(settings, null);
		}
	};
	
	private final unnamed.Duplicable rvi;
	private final unnamed.Duplicable signal;
	
	public Rvi(RviSettings settings, Rvi source) {
		this(settings);
	}
	
	private Rvi(RviSettings settings) {
		super(settings);
		final unnamed.QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		//Output data
		rvi = quoteSource.getQuote(this, RviProperty.getInstance().getOutputSeriesProperty(RviProperty.OUTPUT_SERIES_RVI));
		signal = quoteSource.getQuote(this, RviProperty.getInstance().getOutputSeriesProperty(RviProperty.OUTPUT_SERIES_SIGNAL));
		//Send them to the cache map
		outputSeriesByCode.put(rvi.getDataSeries().getCode(), rvi);
		outputSeriesByCode.put(signal.getDataSeries().getCode(), signal);
	}
	
	public static final Rvi getInstance(RviSettings settings) {
		return (Rvi) INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		rvi.clear();
		signal.clear();
	}
	
	public final unnamed.DoubleSeries getRvi() {
		return rvi;
	}
	
	public final unnamed.DoubleSeries getSignal() {
		return signal;
	}
	
	@Override
	public final unnamed.DoubleSeries getTimeStamps() {
		return ((RviSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		// Emptiness is judged by rvi alone, since signal only starts filling once rvi holds period
		// values.
		return rvi.isEmpty();
	}
	
	@Override
	public void rebuildData() {
		unnamed.StudyAlgorithm.RVI.compute(((RviSettings)getSettings()).getSourceOpens(), ((RviSettings)getSettings()).getSourceHighs(), ((RviSettings)getSettings()).getSourceLows(), ((RviSettings)getSettings()).getSourceCloses(), ((RviSettings)getSettings()).getPeriod(), rvi, signal);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((RviSettings)getSettings());
	}

	@Override
	public void updateData(boolean tracePeak) {
		unnamed.StudyAlgorithm.RVI.compute(((RviSettings)getSettings()).getSourceOpens(), ((RviSettings)getSettings()).getSourceHighs(), ((RviSettings)getSettings()).getSourceLows(), ((RviSettings)getSettings()).getSourceCloses(), ((RviSettings)getSettings()).getPeriod(), rvi, signal, 0, tracePeak);
	}
}
