/*
 * Describes the PVT study to the framework as a lazily created singleton. Its code comes from the
 * PVT algorithm and it takes no parameters. It reads two input series borrowed from the chart
 * study's output series and publishes one solid line series named main.
 */
package com.veldefen.atas.framework.markets.studies.pvt;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

/**
 * <b>Price Volume Trend</b><br>
 * This class is a <code>Singleton</code>
 */
public class PvtProperty extends StudyProperty {

	/**
	 * Read during class initialization, so StudyAlgorithm.PVT must be non-null when this class
	 * loads.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.PVT.getCode();
	
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		return new ArrayList<StudyParameterProperty>(0);
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		// Each entry is the chart study's own output series property of the same name, and the
		// same constants key the series map in PvtSettings.
		List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_VOLUMES));
		return properties;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		// properties.size() is 0 here, so the main series gets index 0.
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return properties;
	}
	
	/**
	 * Holds the unique instance of {@link PvtProperty}
	 */
	public static class SingletonHolder {
		/**
		 * Created when getInstance first touches the holder class. JVM class initialization runs
		 * once, so only one instance exists even with concurrent callers.
		 */
		private static final PvtProperty INSTANCE = new PvtProperty();
		
		private SingletonHolder() {}
	}
	
	/**
	 * @return the unique instance of this class
	 */
	public static final PvtProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private PvtProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
}
