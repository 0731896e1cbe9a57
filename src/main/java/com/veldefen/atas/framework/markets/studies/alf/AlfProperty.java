/*
 * Describes the ALF study to the framework: one period parameter, one input series borrowed from
 * the chart's closes, and one line output. They are bundled into a single instance that is built
 * lazily.
 */
package com.veldefen.atas.framework.markets.studies.alf;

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

@SuppressWarnings("serial")
public class AlfProperty extends StudyProperty
{
	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	public static final String STUDY_CODE = StudyAlgorithm.ALF.getCode();
	
	private AlfProperty() 
	{
		// STUDY_CODE is already set when the builders use it, because AlfProperty's static fields
		// initialize before the holder class can create the instance.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);
		// result.size() gives this parameter position 0. The default period is 14, with an
		// IntegerRange built from 1, 100 and 1.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, AlfProperty.INPUT_PARAMETER_PERIOD, 14, new IntegerRange(1, 100, 1)));	
		return result;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
		// Uses the chart study's own closes output property as this study's input description
		// instead of building a new one.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return result;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(220, 20, 60)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return result;
	}

	public static final AlfProperty getInstance() {
		return AlfProperty.SingletonHolder.INSTANCE;
	}

	/**
	 * JVM class initialization creates the instance once, the first time getInstance reads the
	 * holder field.
	 */
	public static class SingletonHolder {
		private static final AlfProperty INSTANCE = new AlfProperty();

		private SingletonHolder() {}
	}
	
}
