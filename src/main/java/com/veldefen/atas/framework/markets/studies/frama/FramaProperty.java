/*
 * Describes the FRAMA study to the framework under the code taken from StudyAlgorithm.FRAMA. It
 * has two numeric inputs: an integer period (default 16, IntegerRange(1, 100, 1)) and a double
 * deviation (default 1.0, DoubleRange(0.01, 100.0, 0.001)). It reads three source series, highs,
 * lows and closes, reusing the chart study's output series properties. It declares three
 * solid-line outputs: upper, frama and lower. The string constants are the map keys that
 * FramaSettings and Frama use to find parameters and series, so renaming one changes the lookups
 * on both sides. The shared description is reached through getInstance.
 */
package com.veldefen.atas.framework.markets.studies.frama;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class FramaProperty extends StudyProperty {

	/**
	 * Each name below serves as a key in the settings maps and as a property name, so it has to
	 * match on both the writing and the reading side.
	 */
	public static final String INPUT_PARAMETER_PERIOD = "period";

	public static final String INPUT_PARAMETER_DEVIATION = "deviation";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_UPPER = "upper";
	public static final String OUTPUT_SERIES_LOWER = "lower";
	public static final String OUTPUT_SERIES_FRAMA = "frama";

	public static final String STUDY_CODE = StudyAlgorithm.FRAMA.getCode();

	/**
	 * The JVM initializes this holder class only on its first use, so INSTANCE is built once, when
	 * getInstance is first called.
	 */
	public static class SingletonHolder {

		private static final FramaProperty INSTANCE = new FramaProperty();

		private SingletonHolder() {
		}

	}

	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(2);
		// Passing result.size() as the position gives period index 0 and deviation index 1, so
		// adding them in another order renumbers them.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 16,
				new IntegerRange(1, 100, 1)));

		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_DEVIATION,
				1.0d, new DoubleRange(0.01d, 100.0d, 0.001d)));
		return result;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);
		// These names must exist among the chart study's output series, because the input
		// properties are borrowed from there rather than built here.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return result;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(6);
		// The positions come from result.size() as well, so upper, frama and lower get 0, 1 and 2
		// in this order; their colours are given here as RGB triples.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_UPPER,
				new SeriesColor[] { new SeriesColor(0, 0, 204) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_FRAMA,
				new SeriesColor[] { new SeriesColor(255, 102, 0) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_LOWER,
				new SeriesColor[] { new SeriesColor(51, 153, 255) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return result;
	}

	public static final FramaProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public FramaProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}
}
