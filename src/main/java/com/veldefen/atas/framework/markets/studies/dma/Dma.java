/*
 * Exposes a moving average study with a displacement as a cached study object built from
 * DmaSettings. getInstance returns the cache's instance for the given settings, and release
 * removes it. The constructor picks how its single output series main is obtained from the chart's
 * quote source, depending on the sign of the displacement, and then registers it in
 * outputSeriesByCode. rebuildData recomputes every value from the source closes through DmaAlgo,
 * and updateData computes only index 0.
 */
package com.veldefen.atas.framework.markets.studies.dma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Dma extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		
		// Casts and forwards to the typed overload; settings of another type fail with
		// ClassCastException.
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			
			return buildStudyData((DmaSettings) settings);
		}
		
		public Dma buildStudyData(final DmaSettings settings) {
			
			return new Dma(settings);
		}
	};
	
	private final Duplicable main;
	
	private Dma(final DmaSettings settings) {
		super(settings);
		
		QuoteSource qs = settings.getChartData().getQuoteSource();
		
		// A positive displacement is passed negated, e.g. 3 becomes -3. A zero or negative
		// displacement uses a plain quote, and DmaAlgo handles a negative one by offsetting the
		// SMA index.
		if (settings.getDisplacement() > 0) {
			main = qs.getQuoteForInterval(this, settings.getDisplacement()*-1, DmaProperty.getInstance().getOutputSeriesProperty(DmaProperty.OUTPUT_SERIES_MAIN));
		} else {
			main = qs.getQuote(this, DmaProperty.getInstance().getOutputSeriesProperty(DmaProperty.OUTPUT_SERIES_MAIN));
		}
		
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Dma getInstance(final DmaSettings settings) {
		return (Dma) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		// Main is the only series held here, so clearing it resets all stored values.
		main.clear();
	}
	
	public final DoubleSeries getMain() {
		return main;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((DmaSettings) getSettings()).getParentStudy().getTimeStamps(); 
	}
	
	public boolean isEmpty() {
		
		return main.isValid();
	}
	
	@Override
	public void rebuildData() {

		StudyAlgorithm
			.DMA
			.compute(((DmaSettings) getSettings()).getSourceCloses(),
					 ((DmaSettings) getSettings()).getPeriod(),
					 ((DmaSettings) getSettings()).getDisplacement(),
					 main);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((DmaSettings) getSettings());
	}
	
	@Override
	public void updateData(final boolean trimFirst) {

		// trimFirst is passed as the append flag when computing index 0.
		StudyAlgorithm
			.DMA
			.compute(((DmaSettings) getSettings()).getSourceCloses(),
					 ((DmaSettings) getSettings()).getPeriod(),
					 ((DmaSettings) getSettings()).getDisplacement(),
					 main,
					 0,
					 trimFirst);
	}
}
