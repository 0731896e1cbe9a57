/*
 * Describes the study computed by the LRIT algorithm as a lazily built singleton. It holds a study
 * code, one integer period parameter, the chart's closes output reused as its input series, and
 * one solid-line output named main. Settings and data classes use the constant names here to find
 * entries in their maps.
 */
package com.veldefen.atas.framework.markets.studies.lrit;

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

public class LritProperty extends StudyProperty {
	
	/**
	 * The holder class is initialized only on the first getInstance call, which the JVM does once.
	 * At that point LritProperty's statics such as STUDY_CODE are already assigned, so the
	 * constructor can read them.
	 */
	public static class SingletonHolder {
		private static final LritProperty INSTANCE = new LritProperty();

		private SingletonHolder() {}
	}
	
	public static final String STUDY_CODE = StudyAlgorithm.LRIT.getCode();
	/* Input parameters */
	public static final String INPUT_PARAMETER_PERIOD = "period";
	/* Input series */
	public static final String INPUT_SERIES_CLOSES = "closes";
	/* Output series */
	public static final String OUTPUT_SERIES_MAIN = "main";

	private LritProperty() {
		// Unlike the slope property, this passes an extra true flag to the base constructor.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}
	
	/* Input parameters section. */
	private static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);
		
		//1.period
		final Integer defaultPeriod = Integer.valueOf(10);
		final Integer maxPeriod = Integer.valueOf(100);
		final Integer periodStep = Integer.valueOf(1);
		// The range object gets 10, 100 and 1 in that order, and the same 10 is also passed as the
		// parameter default on the next line.
		final IntegerRange periodRange = new IntegerRange(defaultPeriod, maxPeriod, periodStep);
		// Index 0 comes from the list's size before the add.
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, defaultPeriod, periodRange));

		return parameters;
	}
	
	/* Input series section. */
	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);

		// Taking the chart's closes output property makes the study's input that same series.
		series.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return series;
	}
	
	/* Output series section. */
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);

		// The main output is drawn as a solid line; index 0 is the empty list's size.
		series.add(new StudySeriesProperty(series.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{SeriesColor.E}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return series;
	}
	
	public static final LritProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
