/*
 * Holds the single output series of the VHF study for one settings object. The series is taken
 * from the chart's quote source and registered under its code. Instances come from a static cache
 * keyed by settings, and release removes the entry. rebuildData recomputes every bar with the
 * settings' period, while updateData recomputes only index 0, appending a new bar or replacing the
 * latest.
 */
package com.veldefen.atas.framework.markets.studies.vhf;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Vhf extends StudyData {
	
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		
		@Override public StudyData buildStudyData(final StudyDataSettings settings) { return buildStudyData((VhfSettings) settings); }
		
		public Vhf buildStudyData(final VhfSettings settings) { return new Vhf(settings); }
	};
	
	private final Duplicable main;
	
	private Vhf(final VhfSettings settings) {
		super(settings);
		
		this.main = settings.getChartData().getQuoteSource().getQuote(Vhf.this, VhfProperty.getInstance().getOutputSeriesProperty(VhfProperty.OUTPUT_SERIES_MAIN));
		
		this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	}
	
	public static final Vhf getInstance(final VhfSettings settings) { return (Vhf) INSTANCES_CACHE.get(settings); }
	
	@Override public void clearData() { this.main.clear(); }
	
	public final DoubleSeries getMain() { return this.main; }
	
	@Override public final DoubleSeries getTimeStamps() { return ((VhfSettings) getSettings()).getParentStudy().getTimeStamps(); }
	
	public boolean isEmpty() { return this.main.isValid(); }
	
	@Override public void rebuildData() {
		// Full recomputation clears main, then writes one value per bar, from the oldest bar with
		// enough history down to index 0.
		StudyAlgorithm.VHF.compute(((VhfSettings) getSettings()).getSourceHighs(), ((VhfSettings) getSettings()).getSourceLows(), ((VhfSettings) getSettings()).getSourceCloses(), ((VhfSettings) getSettings()).getPeriod(), this.main);
	}
	
	@Override public void release() { INSTANCES_CACHE.remove((VhfSettings) getSettings()); }
	
	@Override public void updateData(final boolean append) {
		// Writes nothing when the shortest source series has fewer than period + index bars, or
		// when the value is NaN.
		StudyAlgorithm.VHF.compute(((VhfSettings) getSettings()).getSourceHighs(), ((VhfSettings) getSettings()).getSourceLows(), ((VhfSettings) getSettings()).getSourceCloses(), ((VhfSettings) getSettings()).getPeriod(), this.main, 0, append);
	}
}
