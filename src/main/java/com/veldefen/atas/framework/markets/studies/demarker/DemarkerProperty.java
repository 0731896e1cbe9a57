/*
 * Describes the DeMarker study to the framework as one shared instance. It declares one integer
 * parameter, period; two input series taken from the chart study's highs and lows outputs; and one
 * output line named main. The lists are built by static helpers and handed to the StudyProperty
 * constructor. DemarkerSettings and Demarker look up parameter keys and the output property
 * through getInstance.
 */
package com.veldefen.atas.framework.markets.studies.demarker;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class DemarkerProperty extends StudyProperty {

	/**
	 * INSTANCE lives in a nested holder, so it is created when getInstance first reads it, after
	 * STUDY_CODE and the other static fields of this class are set.
	 */
	public static class SingletonHolder {
		private static final DemarkerProperty INSTANCE = new DemarkerProperty();

		private SingletonHolder() {}
	}
	
	public static final String STUDY_CODE = StudyAlgorithm.DEMARKER.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	public static final DemarkerProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private DemarkerProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
	
	private static List<StudyParameterProperty> buildInputParameters() {
		
		final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(1);
		
		// The period defaults to 14 and is bounded to 10 through 100; properties.size() gives it
		// position 0.
		properties.add(new StudyParameterProperty(
				properties.size(), 
				STUDY_CODE, 
				INPUT_PARAMETER_PERIOD,
				Integer.valueOf(14),
				new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));
		
		return properties;
	}
	
	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
		
		// The input series reuse the chart study's own output series properties, and these keys
		// match INPUT_SERIES_HIGHS and INPUT_SERIES_LOWS.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
		return properties;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		
		// The single output, main, is drawn as a solid line in RGB 25, 25, 112.
		properties.add(new StudySeriesProperty(
				properties.size(), 
				STUDY_CODE,
				OUTPUT_SERIES_MAIN,
				new SeriesColor[]{new SeriesColor(25, 25, 112)},
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		
		return properties;
	}
}
