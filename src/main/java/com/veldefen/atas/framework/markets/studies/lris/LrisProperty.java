/*
 * Describes the slope study as a lazily created singleton. It holds a code taken from the SLOPE
 * algorithm, one integer period parameter, one input series borrowed from the chart's closes
 * output, and one solid-line output series named main. The settings and data classes look up
 * parameter and series entries by these constant names.
 */
package com.veldefen.atas.framework.markets.studies.lris;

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

public class LrisProperty extends StudyProperty {

	/**
	 * The holder is initialized only on the first getInstance call, which the JVM runs once with
	 * locking. By then LrisProperty's own statics, STUDY_CODE among them, are already set, so the
	 * constructor can read them.
	 */
	public static class SingletonHolder {
		private static final LrisProperty INSTANCE = new LrisProperty();

		private SingletonHolder() {}
	}

	public static final String STUDY_CODE = StudyAlgorithm.SLOPE.getCode();
	/* Input parameters */
	public static final String INPUT_PARAMETER_PERIOD = "period";
	/* Input series */
	public static final String INPUT_SERIES_CLOSES = "closes";
	/* Output series */
	public static final String OUTPUT_SERIES_MAIN = "main";

	private LrisProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	/* Input parameters section. */
	private static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);

		// The parameter takes index 0, which is the list size before adding, a default of 14 and a
		// range object built from 1, 999 and 1.
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 14, new IntegerRange(1, 999, 1)));
		return parameters;
	}

	/* Input series section. */
	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);

		// The input series property is the chart's own closes output property, so the study is fed
		// that series.
		series.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return series;
	}

	/* Output series section. */
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);

		// Index 0 again comes from the empty list's size.
		series.add(new StudySeriesProperty(series.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { SeriesColor.E }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return series;
	}

	public static final LrisProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
