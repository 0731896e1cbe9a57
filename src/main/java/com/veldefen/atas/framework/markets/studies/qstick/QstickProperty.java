/*
 * Describes the Qstick study to the framework as a lazily created singleton. It has one integer
 * period parameter, two input series taken from the chart study's output series, and one solid
 * line output series named main. QstickSettings uses the constants here as its map keys.
 */
package com.veldefen.atas.framework.markets.studies.qstick;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

/**
 * <b>Qstick</b><br>
 * This class is a <code>Singleton</code>
 */
public class QstickProperty extends StudyProperty {

	/**
	 * Read during class initialization, so StudyAlgorithm.QSTICK must be non-null when this class
	 * loads.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.QSTICK.getCode();
	
	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	public static final String INPUT_SERIES_OPENS = "opens";
	public static final String INPUT_SERIES_CLOSES = "closes";
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(1);
		// properties.size() is 0 here, so period is parameter 0. Its default 8 is boxed as an
		// Integer, matching the Integer.class read in QstickSettings.
		properties.add(new StudyParameterProperty(properties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(8), new IntegerRange(Integer.valueOf(3), Integer.valueOf(100), Integer.valueOf(1))));
		return properties;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_OPENS));
		// This literal equals INPUT_SERIES_CLOSES, which QstickSettings uses as its map key, so
		// the two must change together.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		return properties;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(70, 130, 180) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return properties;
	}
	
	/**
	 * Holds the unique instance of {@link QstickProperty}
	 */
	public static class SingletonHolder {
		/**
		 * Created when getInstance first touches the holder class. JVM class initialization runs
		 * once, so only one instance exists even with concurrent callers.
		 */
		private static final QstickProperty INSTANCE = new QstickProperty();
		
		private SingletonHolder() {}
	}
	
	/**
	 * @return the unique instance of this class
	 */
	public static final QstickProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private QstickProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
}
