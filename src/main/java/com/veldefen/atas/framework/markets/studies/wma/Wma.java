/*
 * Exposes a weighted moving average of a close series as a study with one output series. Instances
 * come from getInstance, which asks a shared cache keyed by the settings and builds a new Wma only
 * on a miss; release removes that entry. rebuildData recomputes the whole output from the
 * settings' closes and period, while updateData recomputes only position 0.
 */
package com.veldefen.atas.framework.markets.studies.wma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Wma extends com.veldefen.atas.framework.markets.StudyData {
	
	/**
	 * The generic factory casts to WmaSettings and forwards to the typed builder, so settings of
	 * any other type throw ClassCastException.
	 */
	private final static StudyDataCache	INSTANCES_CACHE	= new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((WmaSettings)settings);
		}
		
		@SuppressWarnings("synthetic-access")
		public Wma buildStudyData(final WmaSettings settings) {
			return new Wma(settings);
		}
	}	;
	
	public final static Wma getInstance(final WmaSettings settings) {
		return (Wma)Wma.INSTANCES_CACHE.get(settings);
	}
	
	/**
	 * Main output series
	 */
	final private Duplicable main;
	
	private Wma(final WmaSettings settings) {
		super(settings);
		
		// The single output series is taken from the chart's quote source and registered under its
		// series code, which makes it reachable among the study's outputs.
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		this.main = quoteSource.getQuote(this, WmaProperty.getInstance().getOutputSeriesProperty(WmaProperty.OUTPUT_SERIES_MAIN));
		
		this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
		
	}
	
	@Override
	public void clearData() {
		this.main.clear();
	}

	public final DoubleSeries getMain() {
		return this.main;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((WmaSettings)this.getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		return this.main.isValid();
	}
	
	@Override
	public void rebuildData() {
		final WmaSettings settings = (WmaSettings)this.getSettings();
		StudyAlgorithm.WMA.compute(settings.getSourceCloses(), settings.getPeriod(), this.main);
	}
	
	@Override
	public void release() {
		Wma.INSTANCES_CACHE.remove((WmaSettings)this.getSettings());
	}
	
	@Override
	public void updateData(final boolean update) {
		final WmaSettings settings = (WmaSettings)this.getSettings();
		StudyAlgorithm.WMA.compute(settings.getSourceCloses(), settings.getPeriod(), this.main, 0, update);
		
	}
}
