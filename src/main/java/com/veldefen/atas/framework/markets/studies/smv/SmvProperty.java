/*
 * Defines the SV study's metadata once: two input parameters, one input series and one output
 * series, all tagged with the SV algorithm's code. SmvSettings reads its parameter values through
 * this definition, and Smv takes its output series property from it by the "main" code. The holder
 * class creates the instance lazily, on the first getInstance call.
 */
package com.veldefen.atas.framework.markets.studies.smv;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.DoubleRange;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class SmvProperty extends StudyProperty {

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_PARAMETER_STANDARD_DEVIATIONS = "standardDeviation";

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_MAIN = "main";

	/**
	 * Taken from the algorithm, so the property, the settings and SV share one study code.
	 */
	public final static String STUDY_CODE = StudyAlgorithm.SV.getCode();

	/** Inner singleton. */
	public static class SingletonHolder {

		private static final SmvProperty INSTANCE = new SmvProperty();

		private SingletonHolder() {}
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(2);

		// Period defaults to 10 with an IntegerRange of 1, 21, 1, and standard deviation defaults
		// to 2.0 with a DoubleRange of 0.01, 100.0, 0.001. result.size() gives each entry its
		// position, 0 and then 1.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(10), new IntegerRange(Integer.valueOf(1), Integer.valueOf(21), Integer.valueOf(1))));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_STANDARD_DEVIATIONS, Double.valueOf(2.0), new DoubleRange(Double.valueOf(0.01), Double.valueOf(100.0), Double.valueOf(0.001))));

		return result;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

		// Reuses the chart's closes output series property, so this input is described exactly
		// like the chart's close series.
		final StudySeriesProperty prop = ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES);
		result.add(prop);

		return result;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

		// The single output is drawn as a solid line in RGB 165, 42, 42.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(165,42,42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return result;
	}

	public static final SmvProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public SmvProperty(final SmvProperty property) {
		this();
	}

	private SmvProperty() {
		super(	STUDY_CODE,
				SmvProperty.buildInputParameters(),
				SmvProperty.buildInputSeriesProperties(),
				SmvProperty.buildOutputSeriesProperties());
	}
}
