/*
 * Describes the weighted moving average study: one integer period parameter, the chart's closes as
 * the single input series, and one output line. A lazily created singleton holds the description,
 * built once from the static builder methods.
 */
package com.veldefen.atas.framework.markets.studies.wma;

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

public class WmaProperty extends StudyProperty {

	/**
	 * @return singleton instance
	 */
	public final static WmaProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private WmaProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	private final static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> studyParameterProperties = new ArrayList<StudyParameterProperty>(1);

		// The list's current size serves as the ordinal, so parameters are numbered 0, 1, ... in
		// insertion order. Period defaults to 10, within 1 to 999.
		studyParameterProperties.add(new StudyParameterProperty(studyParameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(
				1, 999, 1)));

		return studyParameterProperties;
	}

	private final static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> studySeriesProperties = new ArrayList<StudySeriesProperty>(1);
		// Reuses the chart study's own closes series description, so this study consumes the
		// chart's close prices.
		studySeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return studySeriesProperties;
	}

	private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> studySeriesProperties = new ArrayList<StudySeriesProperty>(1);

		// One solid line in RGB 0, 153, 51 at ordinal 0.
		studySeriesProperties.add(new StudySeriesProperty(studySeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		return studySeriesProperties;
	}

	/**
	 * Instance holder for wait-free thread-safe initialization on demand
	 *
	 */
	public static class SingletonHolder {
		/**
		 * Keeping the instance in a nested class defers construction until getInstance runs. By
		 * then the outer static strings such as STUDY_CODE, which the constructor reads, are
		 * already set; an eager static instance declared above them would see null.
		 */
		private final static WmaProperty INSTANCE = new WmaProperty();

		private SingletonHolder() {}
	}

	public final static String	STUDY_CODE					= StudyAlgorithm.WMA.getCode();

	/**
	 * Input series
	 */
	public final static String	INPUT_SERIES_CLOSES			= "closes";
	
	/**
	 * Parameters
	 */
	public final static String	INPUT_PARAMETER_PERIOD	= "period";
	
	/**
	 * Output series
	 */
	public final static String	OUTPUT_SERIES_MAIN			= "main";
}
