/*
 * Describes the DEMA study to the framework: its code, one integer period parameter, the closes
 * series it reads and the single line it draws. The object is built once, lazily, through a holder
 * class. DemaSettings reads the period through it, and Dema looks up its main output series
 * property from it.
 */
package com.veldefen.atas.framework.markets.studies.dema;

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

@SuppressWarnings("cast")
public class DemaProperty extends StudyProperty {

	public final static String STUDY_CODE = StudyAlgorithm.DEMA.getCode();

	public final static String INPUT_SERIES_CLOSES = "closes";

	public final static String INPUT_PARAMETER_PERIOD = "period";

	public final static String OUTPUT_SERIES_MAIN = "main";

	private DemaProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(1);
		Integer defaultPeriod = 20;
		// Default period 20 at parameter index 0, since the list is still empty, with an
		// IntegerRange built from 1, 200 and 1.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, defaultPeriod, new IntegerRange(Integer.valueOf(1), Integer.valueOf(200), Integer.valueOf(1))));
		return list;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
		// Reuses the chart's own closes output description as the single input; the literal
		// matches INPUT_SERIES_CLOSES.
		list.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		return list;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
		// One solid line in a single RGB color (0, 206, 209), at index 0.
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(0, 206, 209)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return list;
	}

	/**
	 * Holder idiom: INSTANCE is created once, on the first getInstance call, and class
	 * initialization makes that thread-safe.
	 */
	public static class SingletonHolder {
		private final static DemaProperty INSTANCE = new DemaProperty();

		private SingletonHolder() {}
	}

	public final static DemaProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
