/*
 * Describes the percent change study as a lazily built singleton: its code, one period parameter,
 * the closes series it reads from chart output, and one solid line output named main.
 * PercentChange and PercentChangeSettings use the constants here as their map keys and series
 * lookups.
 */
package com.veldefen.atas.framework.markets.studies.percentchange;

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

public class PercentChangeProperty extends StudyProperty {
    public static final String INPUT_PARAMETER_PERIOD = "period";

    /**
     * Must match a series code that ChartProperty publishes, since the input property is fetched
     * from there.
     */
    public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_MAIN = "main";

	public static final String STUDY_CODE = StudyAlgorithm.PCT_CHANGE.getCode();

    private static List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);
        // Period defaults to 10 and is limited by IntegerRange(1, 999, 1).
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(1, 999, 1)));
        return parameters;
    }

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);
		series.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return series;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);
		// The only output, at position 0, drawn with the default line color.
		series.add(new StudySeriesProperty(series.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{SeriesColor.DEFAULT_LINE}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return series;
	}

	public static final PercentChangeProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private PercentChangeProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 0.0d);
	}

	/**
	 * INSTANCE is created on first use of the holder, which is reached only through getInstance.
	 */
	public static class SingletonHolder {
		private static final PercentChangeProperty INSTANCE = new PercentChangeProperty();

		private SingletonHolder() {
		}
	}
}
