/*
 * Exposes the DeMarker study's output as a cached study object built from DemarkerSettings.
 * getInstance returns the cache's instance for the given settings, building one through the
 * anonymous cache when needed, and release removes it. The constructor obtains three series from
 * the chart's quote source, but only main is registered in outputSeriesByCode. The other two
 * series hold the per-bar up and down moves that DemarkerAlgo averages. rebuildData recomputes all
 * points from the source highs and lows, while updateData computes only index 0.
 */
package com.veldefen.atas.framework.markets.studies.demarker;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Demarker extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		
		// The untyped override casts and forwards to the typed overload, so settings of another
		// type fail with ClassCastException.
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			
			return buildStudyData((DemarkerSettings) settings);
		}
		
		public Demarker buildStudyData(final DemarkerSettings settings) {
			
			return new Demarker(settings);
		}
	};
	
	private final Duplicable main;
	private final Duplicable tempDeMax;
	private final Duplicable tempDeMin;
	
	private Demarker(final DemarkerSettings settings) {
		super(settings);
		
		QuoteSource qs = settings.getChartData().getQuoteSource();
		
		main = qs.getQuote(this, DemarkerProperty.getInstance().getOutputSeriesProperty(DemarkerProperty.OUTPUT_SERIES_MAIN));
		// Passing null gives a series with no output property; it stays private to this object and
		// is not added to outputSeriesByCode.
		tempDeMax = qs.getQuote(this, null);
		tempDeMin = qs.getQuote(this, null);
		
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Demarker getInstance(final DemarkerSettings settings) {
		return (Demarker) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		// Only main is cleared here; the two temporary series are cleared by DemarkerAlgo's full
		// compute at the start of rebuildData.
		main.clear();
	}
	
	public final DoubleSeries getMain() {
		return main;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((DemarkerSettings) getSettings()).getParentStudy().getTimeStamps(); 
	}
	
	public boolean isEmpty() {
		
		return main.isValid();
	}
	
	@Override
	public void rebuildData() {
		
		StudyAlgorithm
		.DEMARKER
		.compute(((DemarkerSettings) getSettings()).getSourceHighs(),
				((DemarkerSettings) getSettings()).getSourceLows(),
				((DemarkerSettings) getSettings()).getPeriod(),
				tempDeMax,
				tempDeMin,
				main);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((DemarkerSettings) getSettings());
	}
	
	@Override
	public void updateData(final boolean trimFirst) {
		
		// Recomputes just index 0, with trimFirst passed on as the algorithm's append flag.
		StudyAlgorithm
		.DEMARKER
		.compute(((DemarkerSettings) getSettings()).getSourceHighs(),
				((DemarkerSettings) getSettings()).getSourceLows(),
				((DemarkerSettings) getSettings()).getPeriod(),
				tempDeMax,
				tempDeMin,
				main,
				0,
				trimFirst);
	}
}
