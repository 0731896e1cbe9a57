/*
 * Describes the pivot point study as a lazily created singleton: no parameters, the chart study's
 * close series as its only input, and six output series. The order of the output list sets their
 * indexes, from r2 at 0 through r1, pivot, s1 and s2 to r1s1 at 5. Color, draw type and style are
 * fixed per series here.
 */
package com.veldefen.atas.framework.markets.studies.pivotpoint;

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

public class PivotPointProperty extends StudyProperty {

	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_R2 = "r2";
	public static final String OUTPUT_SERIES_R1 = "r1";
	public static final String OUTPUT_SERIES_PIVOT = "pivot";
	public static final String OUTPUT_SERIES_S1 = "s1";
	public static final String OUTPUT_SERIES_S2 = "s2";
	public static final String OUTPUT_SERIES_R1_S1 = "r1s1";
	public static final String STUDY_CODE = StudyAlgorithm.PIVOTPOINT.getCode();

	public static class SingletonHolder {
		/**
		 * Created once, on the first getInstance call, when the holder class initializes.
		 */
		private static final PivotPointProperty INSTANCE = new PivotPointProperty();

		private SingletonHolder() {
		}
	}

	public static final PivotPointProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static List<StudyParameterProperty> buildInputParameters() {
		// The study takes no input parameters, so this list stays empty.
		return new ArrayList<StudyParameterProperty>(0);
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(3);
		// Reuses the chart study's close series property, looked up by name.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return inputSeriesProperties;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(7);
		// Each index comes from the list size before the add, so moving a series renumbers every
		// series after it.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_R2,
				new SeriesColor[] { new SeriesColor(0, 0, 0xcc) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_R1,
				new SeriesColor[] { new SeriesColor(0, 0x99, 0x33) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		// The pivot line uses SeriesColor.DEFAULT instead of a fixed color.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_PIVOT,
				new SeriesColor[] { SeriesColor.DEFAULT }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_S1,
				new SeriesColor[] { new SeriesColor(0x33, 0x99, 0xff) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_S2,
				new SeriesColor[] { new SeriesColor(0, 0x80, 0x80) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		// The r1s1 series is drawn as a histogram pair, unlike the five lines above it.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_R1_S1,
				new SeriesColor[] { new SeriesColor(0x66, 0x68, 0x61) }, DrawType.DRAW_HISTOGRAM_PAIR, DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}

	private PivotPointProperty() {
		// Unlike PgoProperty, this passes an extra true argument to the StudyProperty constructor.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

}
