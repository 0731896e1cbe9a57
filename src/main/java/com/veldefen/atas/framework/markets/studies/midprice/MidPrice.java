/*
 * Computes the mid-price study for a chart from the highs, lows and period in its settings, and
 * writes the result into one output series, main, taken from the chart's quote source. Instances
 * are shared through a cache keyed by settings, and the cache's override constructs them with the
 * private constructor. rebuildData recomputes every position into main. updateData computes only
 * position 0. release removes these settings from the cache, and timestamps are read from the
 * parent study.
 */
package com.veldefen.atas.framework.markets.studies.midprice;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;
import unnamed.StudyDataCache;

public class MidPrice extends StudyData {
	/**
	 * The override casts to MidPriceSettings, so settings of another type fail here with
	 * ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((MidPriceSettings) settings);
		}
		public MidPrice buildStudyData(MidPriceSettings settings) {
			return new MidPrice(settings);
		}
	};
	
	private final Duplicable main;
	
	/**
	 * The second argument is ignored; this public constructor only reaches the private one.
	 */
	public MidPrice(MidPriceSettings settings, MidPrice dummy) {
		this(settings);
	}

	private MidPrice(MidPriceSettings settings) {
		super(settings);
		main = settings.getChartData().getQuoteSource().getQuote(this, MidPriceProperty.getInstance().getOutputSeriesProperty(MidPriceProperty.OUTPUT_SERIES_MAIN));
		// Registering main under its data series code makes it the single output the inherited
		// lookup finds for this study.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final MidPrice getInstance(MidPriceSettings settings) {
		return (MidPrice) INSTANCES_CACHE.get(settings);
	}  

	@Override
	public void clearData() {
    	//clear all
		main.clear();
    }

	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((MidPriceSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty(); 
	}

	@Override
	public void rebuildData() {
    	StudyAlgorithm.MIDPRICE.compute(((MidPriceSettings)getSettings()).getSourceHighs(), ((MidPriceSettings)getSettings()).getSourceLows(), ((MidPriceSettings)getSettings()).getPeriod(), main);
    }

	@Override
	public void release() {
		INSTANCES_CACHE.remove((MidPriceSettings)getSettings());
	}

	@Override
	public void updateData(boolean updateLastPosition) {
		// Only position 0 is computed, and updateLastPosition serves as the create flag: true
		// appends a point, false passes the value to add.
		StudyAlgorithm.MIDPRICE.compute(((MidPriceSettings)getSettings()).getSourceHighs(), ((MidPriceSettings)getSettings()).getSourceLows(), ((MidPriceSettings)getSettings()).getPeriod(), main, 0, updateLastPosition);
    }
}
