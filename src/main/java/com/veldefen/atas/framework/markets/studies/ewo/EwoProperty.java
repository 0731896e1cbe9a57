/*
 * Describes the EWO study to the framework: no input parameters, one input series borrowed from
 * the chart's closes property, and one bar-drawn output series named main. A single shared
 * instance is created on first use through the holder class and reused by Ewo and EwoSettings.
 */
package com.veldefen.atas.framework.markets.studies.ewo;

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

public class EwoProperty extends StudyProperty {
	/**
	 * The code is taken from the EWO algorithm, so the property and StudyAlgorithm.EWO share one
	 * identifier.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.EWO.getCode();

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_MAIN = "main";

	public EwoProperty() {
		super(STUDY_CODE,
				buildInputParameters(),
				buildInputSeriesProperties(),
				buildOutputSeriesProperties(), 0.0);
	}

	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(0);

		return properties;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);

		// Reuses the chart's own closes output description instead of building a new one.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return properties;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);

		// The index comes from properties.size(), which is 0 here. The bar style carries two
		// colors rather than one.
		properties
				.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN,
						new SeriesColor[] { new SeriesColor(255, 0, 0), new SeriesColor(0, 255, 0) }, DrawType.DRAW_BAR, DrawStyle.STYLE_SOLID));

		return properties;
	}

	public static final EwoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static class SingletonHolder {
		/**
		 * Initialized on the first call to getInstance, because the JVM loads the holder class
		 * only then.
		 */
		private static final EwoProperty INSTANCE = new EwoProperty();

		private SingletonHolder() {
		}
	}
}
