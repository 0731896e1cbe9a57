/*
 * Wraps one computed WSMA output series per settings object and reuses instances through a cache
 * keyed by those settings. The constructor takes the output series from the chart's quote source
 * and registers it by code. rebuildData recomputes it in full from the settings' closes and
 * period, updateData works on the newest point, and release drops the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.wsma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;
import unnamed.StudyDataCache;

public class Wsma extends StudyData {
	/**
	 * The parent argument is ignored, and construction goes through the private constructor.
	 */
	public Wsma(WsmaSettings settings, Wsma parent) {
		this(settings);
    }
	
	private Wsma(WsmaSettings settings) {
		super(settings);
		this.main = settings.getChartData().getQuoteSource().getQuote(this,
				WsmaProperty.getInstance().getOutputSeriesProperty(WsmaProperty.OUTPUT_SERIES_MAIN));

		// Registering main under its own series code lets lookups by output code reach it.
		this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public final static Wsma getInstance(WsmaSettings settings) {
		return (Wsma)INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		this.main.clear();
	}

	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((WsmaSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}
	
	/**
	 * The generic buildStudyData casts to WsmaSettings and delegates to the typed overload, so
	 * settings of any other type raise ClassCastException.
	 */
	private final static StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings s) {
			return this.buildStudyData((WsmaSettings)s);
		}
		
		public Wsma buildStudyData(WsmaSettings settings) {
			return new Wsma(settings, null);
		}
	};
	
	@Override
	public void rebuildData() {
		StudyAlgorithm.WSMA.compute(((WsmaSettings)getSettings()).getSourceCloses(), ((WsmaSettings)getSettings()).getPeriod(), main);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((WsmaSettings)getSettings());
	}
	
	@Override
	public void updateData(boolean append) {
		// Shift 0 targets the newest point, and append selects between the algorithm's two update
		// branches.
		StudyAlgorithm.WSMA.compute(((WsmaSettings)getSettings()).getSourceCloses(), ((WsmaSettings)getSettings()).getPeriod(), main, 0, append);
	}

	private final Duplicable main;
}
