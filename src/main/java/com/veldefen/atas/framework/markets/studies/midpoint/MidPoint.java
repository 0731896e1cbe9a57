/*
 * Computes the mid-point study for a chart and keeps the result in one output series, main, which
 * it obtains from the chart's quote source. Instances come from a shared cache keyed by settings,
 * and the cache's buildStudyData override is what calls the private constructor. rebuildData
 * clears main and refills it from the settings' closes and period. updateData computes position 0
 * only. Timestamps are read from the parent study, and release removes this instance's settings
 * from the cache.
 */
package com.veldefen.atas.framework.markets.studies.midpoint;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;
import unnamed.StudyDataCache;

public class MidPoint extends StudyData {
	/**
	 * The override casts the settings to MidPointSettings, so settings of any other type fail here
	 * with ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((MidPointSettings) settings);
		}
		public MidPoint buildStudyData(MidPointSettings settings) {
			return new MidPoint(settings);
		}
	};
	
	private final Duplicable main;
	
	/**
	 * The second argument is ignored; this public constructor only reaches the private one.
	 */
	public MidPoint(MidPointSettings settings, MidPoint dummy) {
		this(settings);
	}

	private MidPoint(MidPointSettings settings) {
		super(settings);
		main = settings.getChartData().getQuoteSource().getQuote(this, MidPointProperty.getInstance().getOutputSeriesProperty(MidPointProperty.OUTPUT_SERIES_MAIN));
		// Registering main under its data series code lets the inherited output lookup find this
		// study's single output.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final MidPoint getInstance(MidPointSettings settings) {
		return (MidPoint) INSTANCES_CACHE.get(settings);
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
		return ((MidPointSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty(); 
	}

	@Override
	public void rebuildData() {
    	StudyAlgorithm.MIDPOINT.compute(((MidPointSettings)getSettings()).getSourceCloses(), ((MidPointSettings)getSettings()).getPeriod(), main);
    }

	@Override
	public void release() {
		INSTANCES_CACHE.remove((MidPointSettings)getSettings());
	}

	@Override
	public void updateData(boolean updateLastPosition) {
		// Position 0 is passed, and updateLastPosition is used as the create flag: true appends a
		// new point, false hands the value to add instead.
		StudyAlgorithm.MIDPOINT.compute(((MidPointSettings)getSettings()).getSourceCloses(), ((MidPointSettings)getSettings()).getPeriod(), main, 0, updateLastPosition);
    }
}
