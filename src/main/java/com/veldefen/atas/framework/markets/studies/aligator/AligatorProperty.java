/*
 * Describes the Aligator study to the framework: six integer parameters, two input series borrowed
 * from the chart, and three line outputs. They are built once into a single instance that is
 * created lazily. Each list is assembled by position, so the order of the add calls sets the index
 * given to each entry.
 */
package com.veldefen.atas.framework.markets.studies.aligator;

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
public class AligatorProperty extends StudyProperty
{
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS  = "lows";

	public static final String INPUT_PARAMETER_JAWS_PERIOD  = "jawsPeriod";
	public static final String INPUT_PARAMETER_TEETH_PERIOD = "teethPeriod";
	public static final String INPUT_PARAMETER_LIPS_PERIOD  = "lipsPeriod";
	public static final String INPUT_PARAMETER_JAWS_SHIFT   = "jawsShift";
	public static final String INPUT_PARAMETER_TEETH_SHIFT  = "teethShift";
	public static final String INPUT_PARAMETER_LIPS_SHIFT   = "lipsShift";
	
	public static final String OUTPUT_SERIES_JAWS  = "jaws";
	public static final String OUTPUT_SERIES_TEETH = "teeth";
	public static final String OUTPUT_SERIES_LIPS  = "lips";
	
	/**
	 * Taken from the algorithm registry, so this description and StudyAlgorithm.ALIGATOR share one
	 * code. It is set during AligatorProperty class initialization, before the holder builds the
	 * instance that uses it.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.ALIGATOR.getCode();
	
	private AligatorProperty() 
	{
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	private static List<StudyParameterProperty> buildInputParameters() 
	{
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(6);
		// The three periods default to 13, 8 and 5, each with an IntegerRange built from 1, 999
		// and 1. result.size() gives them positions 0, 1 and 2.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, AligatorProperty.INPUT_PARAMETER_JAWS_PERIOD, Integer.valueOf(13), new IntegerRange(Integer.valueOf(1), Integer.valueOf(999), Integer.valueOf(1))));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, AligatorProperty.INPUT_PARAMETER_TEETH_PERIOD, Integer.valueOf(8), new IntegerRange(Integer.valueOf(1), Integer.valueOf(999), Integer.valueOf(1))));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, AligatorProperty.INPUT_PARAMETER_LIPS_PERIOD, Integer.valueOf(5), new IntegerRange(Integer.valueOf(1), Integer.valueOf(999), Integer.valueOf(1))));
		// The shifts take positions 3 to 5 and default to 8, 5 and 3. Their ranges start at 0
		// rather than 1.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, AligatorProperty.INPUT_PARAMETER_JAWS_SHIFT, Integer.valueOf(8), new IntegerRange(Integer.valueOf(0), Integer.valueOf(999), Integer.valueOf(1))));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, AligatorProperty.INPUT_PARAMETER_TEETH_SHIFT, Integer.valueOf(5), new IntegerRange(Integer.valueOf(0), Integer.valueOf(999), Integer.valueOf(1))));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, AligatorProperty.INPUT_PARAMETER_LIPS_SHIFT, Integer.valueOf(3), new IntegerRange(Integer.valueOf(0), Integer.valueOf(999), Integer.valueOf(1))));	
		return result;
	}
		
	private static List<StudySeriesProperty> buildInputSeriesProperties() 
	{
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(2);
		// Highs and lows are described by the chart study's own output properties, at positions 0
		// and 1 in that order.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		return result;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(2);
		// One solid line per output: jaws blue at position 0, teeth red at 1, lips green at 2.
		// These match the output codes that Aligator reads back.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_JAWS, new SeriesColor[] {SeriesColor.BLUE}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_TEETH, new SeriesColor[] {SeriesColor.RED}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_LIPS, new SeriesColor[] {SeriesColor.GREEN}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return result;
	}

	public static final AligatorProperty getInstance() {
		return AligatorProperty.SingletonHolder.INSTANCE;
	}

	/**
	 * JVM class initialization creates the instance once, the first time getInstance reads the
	 * holder field.
	 */
	public static class SingletonHolder {
		private static final AligatorProperty INSTANCE = new AligatorProperty();

		private SingletonHolder() {}
	}
	
}
