/*
 * Holds the single output series of a volume-driven index computed from closes and volumes. A
 * shared StudyDataCache hands out instances by settings and release removes them. The constructor
 * takes the main series from the chart's QuoteSource and registers it by code. rebuildData
 * recomputes the whole series through StudyAlgorithm.PVI, and updateData recomputes only position
 * 0, so the series must already hold its history for an update to chain from it.
 */
package com.veldefen.atas.framework.markets.studies.pvi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.QuoteSource;

public class Pvi extends StudyData {
	/**
	 * Builds a Pvi when the cache has none for the settings; the cast throws ClassCastException
	 * for any other settings type.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((PviSettings) settings);
		}
		
		public Pvi buildStudyData(PviSettings study){
			return new Pvi(study);
		}
	};
	
	private final Duplicable main;
	
	private Pvi(PviSettings settings){
		super(settings);
		QuoteSource factory = settings.getChartData().getQuoteSource();
		main = factory.getQuote(this, PviProperty.getInstance().getOutputSeriesProperty(PviProperty.OUTPUT_SERIES_MAIN));
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Pvi getInstance(PviSettings settings){
		return (Pvi) INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		this.main.clear();
	}
	
	/**<p>Get the Pvi series</p>
	 * @return the main
	 */
	public final DoubleSeries getMain(){
		return this.main;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		// The series reuses the timestamps of the parent study named in the settings.
		return ((PviSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty(){
		return main.isEmpty();
	}
	
	@Override
	public void rebuildData() {
		// The three-argument compute clears main first and rebuilds it.
		StudyAlgorithm.PVI.compute(((PviSettings) this.getSettings()).getSourceCloses(), ((PviSettings) this.getSettings()).getSourceVolumes(), this.main);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((PviSettings) getSettings());
	}
	
	@Override
	public void updateData(boolean newRecord) {
		// Writes only index 0; if no earlier value is stored, the algorithm starts again from 1.0.
		StudyAlgorithm.PVI.compute(((PviSettings) this.getSettings()).getSourceCloses(), ((PviSettings) this.getSettings()).getSourceVolumes(), this.main, 0, newRecord);
	}
	
}
