/*
 * Describes the SSC study's metadata and passes it to StudyProperty under the code "SSC". It
 * defines two integer parameters with defaults, three price inputs taken from the chart study's
 * outputs, and four drawn output series. A shared instance is built lazily in a nested holder, and
 * Ssc and SscSettings read names and the study code from it.
 */
package com.veldefen.atas.framework.markets.studies.ssc;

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

public class SscProperty extends StudyProperty {

	/**
	 * INSTANCE is created only when this holder class first initializes, which getInstance
	 * triggers. JVM class initialization makes that creation happen once.
	 */
	public static class SingletonHolder {
		private static final SscProperty INSTANCE = new SscProperty(null);

		private SingletonHolder() {}
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(2);
		// Each index is the list size at the moment of adding, so period gets 0 and factor gets 1;
		// reordering these lines renumbers them. Period defaults to 20 and factor to 15, both with
		// range arguments 10, 1000, 1.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 20, new IntegerRange(10, 1000, 1)));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_FACTOR, 15, new IntegerRange(10, 1000, 1)));
		return inputParameters;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(3);
		// Each input description is looked up in the chart study's output series under the same
		// name as the input constant.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return inputSeriesProperties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(4);
		// Indexes run 0 to 3 in the order high, middler, low, scalper. Each output has a
		// one-element colour array and is drawn as a solid line.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_HIGH, new SeriesColor[] { new SeriesColor(165, 42, 42) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MIDDLER, new SeriesColor[] { new SeriesColor(178, 34, 34) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_LOW, new SeriesColor[] { new SeriesColor(184, 134, 11) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_SCALPER, new SeriesColor[] { new SeriesColor(186, 85, 211) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}

	public static final SscProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static final String INPUT_PARAMETER_FACTOR = "factor";

	public static final String INPUT_PARAMETER_PERIOD = "period";

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String INPUT_SERIES_HIGHS = "highs";

	public static final String INPUT_SERIES_LOWS = "lows";

	public static final String OUTPUT_SERIES_HIGH = "high";

	public static final String OUTPUT_SERIES_LOW = "low";

	public static final String OUTPUT_SERIES_MIDDLER = "middler";

	public static final String OUTPUT_SERIES_SCALPER = "scalper";

	public static final String STUDY_CODE = "SSC";

	public SscProperty(SscProperty property) {
		this();
	}

	private SscProperty() {
		// The builders are static because no instance method may run before super returns. The
		// final argument passed here is false.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), false);
	}

}
