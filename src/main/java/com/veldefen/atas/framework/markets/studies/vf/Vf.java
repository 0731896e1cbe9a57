/*
 * Holds the computed output series of the VF study for one settings object and fills it through
 * StudyAlgorithm.VF. The constructor takes five series from the chart's quote source. One is main,
 * registered as the study's output; the other four are scratch series, requested with a null
 * property, that keep the algorithm's intermediate values between calls. Instances come from a
 * static cache keyed by settings, and release removes the entry. rebuildData recomputes every bar,
 * while updateData recomputes only index 0, appending a new bar or replacing the latest.
 */
package com.veldefen.atas.framework.markets.studies.vf;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Vf extends StudyData {
	
	/**
	 * Builds a new Vf when the cache has no entry for the settings; the narrowing overload lets
	 * the private constructor be reached.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override public StudyData buildStudyData(final StudyDataSettings settings) { return buildStudyData((VfSettings) settings); }
		public Vf buildStudyData(final VfSettings settings) { return new Vf(settings); }
	};
	
	private final Duplicable main;
	private final Duplicable tempHL3;
	private final Duplicable tempDm;
	private final Duplicable tempCurrentTrend;
	private final Duplicable tempCm;
	
	private Vf(final VfSettings settings) {
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		this.main = quoteSource.getQuote(Vf.this, VfProperty.getInstance().getOutputSeriesProperty(VfProperty.OUTPUT_SERIES_MAIN));
		this.tempHL3 = quoteSource.getQuote(Vf.this, null);
		this.tempDm = quoteSource.getQuote(Vf.this, null);
		this.tempCurrentTrend = quoteSource.getQuote(Vf.this, null);
		this.tempCm = quoteSource.getQuote(Vf.this, null);
		
		// Only main is registered by code, so the four scratch series stay out of the study's
		// published outputs.
		this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	}
	
	public static final Vf getInstance(final VfSettings settings) {return (Vf) INSTANCES_CACHE.get(settings); }
	
	/**
	 * The scratch series are cleared with main because the per-bar computation reads their earlier
	 * entries, and stale values would feed a later update.
	 */
	@Override public void clearData() {
		this.main.clear();
		this.tempHL3.clear();
		this.tempDm.clear();
		this.tempCurrentTrend.clear();
		this.tempCm.clear();
	}
	
	public DoubleSeries getMain() { return this.main; }
	
	@Override public final DoubleSeries getTimeStamps() { return ((VfSettings) getSettings()).getParentStudy().getTimeStamps(); }
	
	public boolean isEmpty() { return this.main.isValid(); }
	
	@Override public void rebuildData() {
		StudyAlgorithm.VF.compute(((VfSettings) getSettings()).getSourceHighs(), ((VfSettings) getSettings()).getSourceLows(), ((VfSettings) getSettings()).getSourceCloses(), ((VfSettings) getSettings()).getSourceVolumes(), this.tempHL3, this.tempDm, this.tempCurrentTrend, this.tempCm, this.main);
	} 
	
	@Override public void release() { INSTANCES_CACHE.remove((VfSettings) getSettings()); }
	
	@Override public void updateData(final boolean append) {
		StudyAlgorithm.VF.compute(((VfSettings) getSettings()).getSourceHighs(), ((VfSettings) getSettings()).getSourceLows(), ((VfSettings) getSettings()).getSourceCloses(), ((VfSettings) getSettings()).getSourceVolumes(), this.tempHL3, this.tempDm, this.tempCurrentTrend, this.tempCm, this.main, 0, append);
	}
}
