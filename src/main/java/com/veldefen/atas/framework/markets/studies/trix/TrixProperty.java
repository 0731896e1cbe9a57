/*
 * Declares the TRIX study's schema through one lazily created shared instance: an integer period
 * input, the chart's closes as input series, and one main output drawn as a line. Its study code
 * is taken from the TRIX algorithm, so the study and the algorithm share one code. TrixSettings
 * reads the period through this instance, and Trix looks up the main output property here.
 */
package com.veldefen.atas.framework.markets.studies.trix;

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

public class TrixProperty extends StudyProperty {
	public final static String STUDY_CODE = StudyAlgorithm.TRIX
			.getCode();

	public final static String INPUT_PARAMETER_PERIOD = "period";
	public final static String INPUT_SERIES_CLOSES = "closes";
	public final static String OUTPUT_SERIES_MAIN = "main";

	private final static List<StudyParameterProperty> buildInputParameters() {
		final int CAPACITY = 1;
		final List<StudyParameterProperty> studyParameters = new ArrayList<StudyParameterProperty>(
				CAPACITY);
		// The period defaults to 15 and is limited to 1 through 999 in steps of 1; as the first
		// entry, its index is 0.
		studyParameters.add(new StudyParameterProperty(studyParameters.size(),
				STUDY_CODE, INPUT_PARAMETER_PERIOD, 15, new IntegerRange(1,
						999, 1)));
		return studyParameters;
	}

	private final static List<StudySeriesProperty> buildInputSeriesProperties() {
		final int CAPACITY = 1;
		final List<StudySeriesProperty> dataSeriesProperties = new ArrayList<StudySeriesProperty>(
				CAPACITY);
		// This literal equals INPUT_SERIES_CLOSES, the key under which TrixSettings stores and
		// reads the closes series.
		dataSeriesProperties.add(ChartProperty.getInstance()
				.getOutputSeriesProperty("closes"));
		return dataSeriesProperties;
	}

	private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final int CAPACITY = 1;
		final List<StudySeriesProperty> dataSeriesProperties = new ArrayList<StudySeriesProperty>(
				CAPACITY);

		dataSeriesProperties.add(new StudySeriesProperty(
				dataSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN,
				new SeriesColor[] { new SeriesColor(0, 0, 204) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		return dataSeriesProperties;

	}

	/**
	 * Every caller receives the same instance.
	 */
	public final static TrixProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private TrixProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(),
				buildOutputSeriesProperties(), 0.0);
	}

	/**
	 * Holder idiom: INSTANCE is built the first time getInstance loads this class, and class
	 * initialization runs only once.
	 */
	public static class SingletonHolder {
		private final static TrixProperty INSTANCE = new TrixProperty();

		private SingletonHolder() {
		}
	}
}
