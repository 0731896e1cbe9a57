/*
 * Describes the EFI study to the framework as a lazily built singleton. It has no input
 * parameters, takes the chart's closes and volumes series as inputs, and has one solid line output
 * named main. The lists are built once and passed to StudyProperty in the constructor.
 */
package com.veldefen.atas.framework.markets.studies.efi;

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

public class EfiProperty extends StudyProperty {
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";

	public static final String OUTPUT_SERIES_MAIN = "main";
	
	/**
	 * Taking the code from the algorithm keeps the property and the algorithm on one code, and
	 * that code is also passed into each output series property.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.EFI.getCode();

	private static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> INPUT_PARAMETERS = new ArrayList<StudyParameterProperty>(0);

		return INPUT_PARAMETERS;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> INPUT_SERIES = new ArrayList<StudySeriesProperty>(1);

		// The inputs reuse the chart study's own output series properties for closes and volumes
		// instead of defining new ones.
		INPUT_SERIES.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		INPUT_SERIES.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_VOLUMES));

		return INPUT_SERIES;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> OUTPUT_SERIES = new ArrayList<StudySeriesProperty>(1);

		// The index argument is the list size before the add, so main gets index 0.
		OUTPUT_SERIES.add(new StudySeriesProperty(
				OUTPUT_SERIES.size(),
				STUDY_CODE,
				OUTPUT_SERIES_MAIN,
				new SeriesColor[] { new SeriesColor(210, 180, 140) },
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		return OUTPUT_SERIES;
	}
	
	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, after EfiProperty's static
	 * fields such as STUDY_CODE have been set.
	 */
	public static class SingletonHolder {
		private static final EfiProperty INSTANCE = new EfiProperty();

		private SingletonHolder() {}
	}

	public static final EfiProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private EfiProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
}
