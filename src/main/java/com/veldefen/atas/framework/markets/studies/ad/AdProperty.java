/*
 * Describes the accumulation/distribution study to the framework: its code, no input parameters,
 * four input series taken from the chart study's outputs, and one output line. A single shared
 * instance is created lazily through the holder class. Ad and AdSettings read that instance and
 * look up series by the name constants declared here.
 */
package com.veldefen.atas.framework.markets.studies.ad;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class AdProperty extends StudyProperty {

	/** STUDY CODE */
	public static final String STUDY_CODE = StudyAlgorithm.AD.getCode();

	/** INPUT SERIES **/
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";

	/** OUTPUT SERIES */
	public static final String OUTPUT_SERIES_MAIN = "main";

	/**
	 * Holder idiom: INSTANCE is created when this nested class is first initialized, which happens
	 * on the first getInstance call.
	 */
	public static class SingletonHolder {
		private static final AdProperty INSTANCE = new AdProperty(null);

		private SingletonHolder() {}
	}

	private static final List<StudyParameterProperty> buildInputParameters(){
		return new ArrayList<StudyParameterProperty>();
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties(){
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(4);
		// The inputs reuse the chart study's output series properties under the same names, so
		// these keys have to match the series codes the chart study publishes.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_VOLUMES));
		return properties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties(){
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		// The index comes from the current list size, so the main series gets index 0.
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(0,0,204)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return properties;
	}

	public static final AdProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public AdProperty(final AdProperty property) {
		// The argument is ignored, and each instance is built by the private constructor.
		this();
	}

	private AdProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 0.0);
	}
}
