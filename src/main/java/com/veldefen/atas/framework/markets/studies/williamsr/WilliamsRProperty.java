/*
 * Static description of the Williams %R study: its code, one integer period parameter, three input
 * series taken from the chart study, and a single solid-line output. One shared instance is
 * created lazily via SingletonHolder and returned by getInstance.
 */
package com.veldefen.atas.framework.markets.studies.williamsr;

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

@SuppressWarnings({ "boxing", "nls" })
public class WilliamsRProperty extends StudyProperty {

	public static final String STUDY_CODE = StudyAlgorithm.WILLIAMSR
			.getCode();

	public final static String INPUT_PARAMETER_PERIOD = "period";

	public final static String INPUT_SERIES_CLOSES = "closes";

	public final static String INPUT_SERIES_HIGHS = "highs";

	public final static String INPUT_SERIES_LOWS = "lows";

	public final static String OUTPUT_SERIES_MAIN = "main";

	public final static WilliamsRProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	// Builds a fresh instance from the static definitions; the argument is not read.
	public WilliamsRProperty(final WilliamsRProperty property) {
		this();
	}

	private WilliamsRProperty() {
		super(WilliamsRProperty.STUDY_CODE,
				WilliamsRProperty.buildInputParameters(),
				WilliamsRProperty.buildInputSeriesProperties(),
				WilliamsRProperty.buildOutputSeriesProperties(), 50.0);
	}

	private final static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(
				1);

		// The period parameter gets index 0, a default of 14, and the IntegerRange given here.
		// WilliamsRSettings reads it back by the same name as an Integer.
		properties
				.add(new StudyParameterProperty(
						properties.size(),
						WilliamsRProperty.STUDY_CODE,
						WilliamsRProperty.INPUT_PARAMETER_PERIOD,
						14,
						new IntegerRange(1, 4261, 1)));

		return properties;
	}

	private final static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(
				3);

		// Inputs are listed as closes, highs, lows, matching the order the settings and algorithm
		// use for their arguments.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(
				"closes"));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(
				"highs"));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(
				"lows"));

		return properties;
	}

	private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(
				1);

		// Index 0, since the list is still empty at this point.
		properties.add(new StudySeriesProperty(properties.size(),
				WilliamsRProperty.STUDY_CODE,
				WilliamsRProperty.OUTPUT_SERIES_MAIN, new SeriesColor[] {
						new SeriesColor(0, 153, 51), // green
				}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return properties;
	}

	// Holder idiom: INSTANCE is created when this class is first initialized, which getInstance
	// triggers. Class initialization runs once, even under concurrent access.
	public static class SingletonHolder {
		private static final WilliamsRProperty INSTANCE = new WilliamsRProperty();

		private SingletonHolder() {
		}
	}
}
