/*
 * Describes the EFRSI study as a lazily built singleton. It has one integer period parameter,
 * takes the chart's closes series as input, and has two solid line outputs, efrsi and trigger. The
 * lists are built once and passed to StudyProperty in the constructor.
 */
package com.veldefen.atas.framework.markets.studies.efrsi;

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

public class EfRsiProperty extends StudyProperty {
	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_EFRSI = "efrsi";
	public static final String OUTPUT_SERIES_TRIGGER = "trigger";
	
	public static final String STUDY_CODE = StudyAlgorithm.EFRSI.getCode();

	private static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> INPUT_PARAMETERS = new ArrayList<StudyParameterProperty>(1);

		// The period is declared at index 0 with 14 and IntegerRange(10, 100, 1). EfRsiSettings
		// reads it back under INPUT_PARAMETER_PERIOD and rejects a missing value.
		INPUT_PARAMETERS.add(new StudyParameterProperty(
				INPUT_PARAMETERS.size(),
				STUDY_CODE,
				INPUT_PARAMETER_PERIOD,
				14,
				new IntegerRange(10, 100, 1)));

		return INPUT_PARAMETERS;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> INPUT_SERIES = new ArrayList<StudySeriesProperty>(1);

		// Reuses the chart study's closes output series property as the only input.
		INPUT_SERIES.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return INPUT_SERIES;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> OUTPUT_SERIES = new ArrayList<StudySeriesProperty>(2);

		// Each index argument is the list size before the add, which gives efrsi index 0 and
		// trigger index 1.
		OUTPUT_SERIES.add(new StudySeriesProperty(
				OUTPUT_SERIES.size(),
				STUDY_CODE,
				OUTPUT_SERIES_EFRSI,
				new SeriesColor[] { new SeriesColor(218, 112, 214) },
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		OUTPUT_SERIES.add(new StudySeriesProperty(
				OUTPUT_SERIES.size(),
				STUDY_CODE,
				OUTPUT_SERIES_TRIGGER,
				new SeriesColor[] { new SeriesColor(218, 165, 32) },
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		return OUTPUT_SERIES;
	}
	
	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, after STUDY_CODE has been
	 * taken from the algorithm.
	 */
	public static class SingletonHolder {
		private static final EfRsiProperty INSTANCE = new EfRsiProperty();

		private SingletonHolder() {}
	}

	public static final EfRsiProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private EfRsiProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
}
