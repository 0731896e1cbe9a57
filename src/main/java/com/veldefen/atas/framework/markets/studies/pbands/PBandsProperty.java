/*
 * Describes the P-Bands study once per JVM: its code, a period input, the highs and lows it reads
 * from chart output, and three drawn output lines. getInstance returns the lazily created
 * singleton. PBands and PBandsSettings look up parameter names, series names and output properties
 * here, so the string keys below are shared by all three classes.
 */
package com.veldefen.atas.framework.markets.studies.pbands;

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

public class PBandsProperty extends StudyProperty {
	public static final String INPUT_PARAMETER_PERIOD = "period";

	/**
	 * These names are looked up among the chart's output series, so they must match codes that
	 * ChartProperty publishes.
	 */
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";

	public static final String OUTPUT_SERIES_UPPER = "upper";
	public static final String OUTPUT_SERIES_LOWER = "lower";
	public static final String OUTPUT_SERIES_AVERAGE = "average";

	public static final String STUDY_CODE = StudyAlgorithm.PBANDS.getCode();

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(0);
		// Period defaults to 14 and is limited by IntegerRange(10, 100, 1); its position is the
		// current list size, 0.
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 14, new IntegerRange(10, 100, 1)));
		return parameters;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(2);
		series.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		series.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		return series;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(3);
		// Each output takes the current list size as its position, giving upper 0, lower 1 and
		// average 2; reordering these lines changes those positions.
		series.add(new StudySeriesProperty(series.size(), STUDY_CODE, OUTPUT_SERIES_UPPER, new SeriesColor[]{new SeriesColor(0, 153, 51)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		series.add(new StudySeriesProperty(series.size(), STUDY_CODE, OUTPUT_SERIES_LOWER, new SeriesColor[]{new SeriesColor(255, 165, 0)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		series.add(new StudySeriesProperty(series.size(), STUDY_CODE, OUTPUT_SERIES_AVERAGE, new SeriesColor[]{new SeriesColor(255, 222, 173)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return series;
	}

	public static final PBandsProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private PBandsProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	/**
	 * Holder idiom: INSTANCE is built when the holder class is first touched, which happens only
	 * through getInstance.
	 */
	public static class SingletonHolder {
		private static final PBandsProperty INSTANCE = new PBandsProperty();

		private SingletonHolder() {
		}
	}
}
