/*
 * Holds the single output line of the EVWMA study for one settings object and fills it from closes
 * and volumes through StudyAlgorithm.EVWMA. Instances are shared through a static cache keyed on
 * settings: getInstance returns or builds one, and release drops it. rebuildData recomputes the
 * whole line and updateData only index 0. getTimeStamps returns the parent study's timestamps
 * instead of keeping its own.
 */
package com.veldefen.atas.framework.markets.studies.evwma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Evwma extends StudyData {
	
	/**
	 * Only EvwmaSettings may reach the cache; the generic overload casts and throws
	 * ClassCastException on any other type.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((EvwmaSettings) settings);
		}
		
		public Evwma buildStudyData(final EvwmaSettings settings) {
			return new Evwma(settings);
		}
	};
	
	private final Duplicable main;

	private Evwma(final EvwmaSettings settings) {
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		
		main = quoteSource.getQuote(this, EvwmaProperty.getInstance().getOutputSeriesProperty(EvwmaProperty.OUTPUT_SERIES_MAIN));

		// Registered by series code so the base class can look the output up by code.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Evwma getInstance(final EvwmaSettings settings) {
		return (Evwma) INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		main.clear();
	}
	
	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((EvwmaSettings) getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		return main.isValid();
	}
	
	@Override
	public void rebuildData() {
		// The algorithm clears main first, then refills it from the oldest computable index down
		// to 0.
		StudyAlgorithm.EVWMA.compute(((EvwmaSettings) getSettings()).getSourceCloses(), ((EvwmaSettings) getSettings()).getSourceVolumes(), ((EvwmaSettings) getSettings()).getPeriod(), main);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((EvwmaSettings) getSettings());
	}

	@Override
	public void updateData(final boolean appended) {
		// Computes index 0 alone; with appended false the algorithm takes the previous average
		// from the value at 1 and adds instead of appending.
		StudyAlgorithm.EVWMA.compute(((EvwmaSettings) getSettings()).getSourceCloses(), ((EvwmaSettings) getSettings()).getSourceVolumes(), ((EvwmaSettings) getSettings()).getPeriod(), main, 0, appended);
	}
}
