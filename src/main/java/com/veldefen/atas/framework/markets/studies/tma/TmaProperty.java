/*
 * Describes the TMA study to the framework: one integer period parameter, one input series and one
 * output series, held in a lazily created singleton. TmaSettings reads its parameter and series
 * names from this instance. The Tma constructor finds its output definition here by name.
 */
package com.veldefen.atas.framework.markets.studies.tma;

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

public class TmaProperty extends StudyProperty {

	public static final String STUDY_CODE = StudyAlgorithm.TMA.getCode();

	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_PARAMETER_PERIOD = "period";

	public static final String OUTPUT_SERIES_MAIN = "main";

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);
		// result.size() gives this parameter position 0; period defaults to 10 within
		// IntegerRange(1, 9999, 1).
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(1, 9999, 1)));
		return result;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
		// Reuses the chart's own closes output definition, so this input is bound to the chart's
		// close series.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return result;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
		// A single solid green line named main, which the Tma constructor looks up by that name.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return result;
	}

	private TmaProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	public final static TmaProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The holder idiom defers construction to the first getInstance call, and JVM class
	 * initialization runs it exactly once.
	 */
	public static class SingletonHolder {
		private static final TmaProperty INSTANCE = new TmaProperty();

		private SingletonHolder() {
		}
	}

}
