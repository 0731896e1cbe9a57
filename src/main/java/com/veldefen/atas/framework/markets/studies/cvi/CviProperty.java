/*
 * Describes the CVI study to the framework: its code, one integer period parameter, the three
 * price series it reads and the one line it draws. The description is built once, lazily, through
 * a holder class, and getInstance returns that shared object. CviSettings reads the period through
 * it, and Cvi looks up its main output series property from it.
 */
package com.veldefen.atas.framework.markets.studies.cvi;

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
public class CviProperty extends StudyProperty {

	public final static String STUDY_CODE = StudyAlgorithm.CVI.getCode();

	/**
	 * Input series keys. CviSettings reads its input map with these keys, and they match the chart
	 * series names used below.
	 */
	public final static String INPUT_SERIES_HIGHS = "highs";
	public final static String INPUT_SERIES_LOWS = "lows";
	public final static String INPUT_SERIES_CLOSES = "closes";

	public final static String INPUT_PARAMETER_PERIOD = "period";

	public final static String OUTPUT_SERIES_MAIN = "main";

	private CviProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(1);
		Integer defaultPeriod = 3;
		// Default period 3. list.size() is 0 here, so the parameter takes index 0. The
		// IntegerRange is built from the default, 100 and 1.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, defaultPeriod, new IntegerRange(defaultPeriod, Integer.valueOf(100), Integer.valueOf(1))));
		return list;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(3);
		// Reuses the chart's own output series descriptions as the inputs, in the order highs,
		// lows, closes.
		list.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
		list.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
		list.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		return list;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
		// One solid line in a single RGB color (60, 179, 113), at index 0.
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(60, 179, 113)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return list;
	}

	/**
	 * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class, and
	 * class initialization makes that thread-safe.
	 */
	public static class SingletonHolder {
		private final static CviProperty INSTANCE = new CviProperty();

		private SingletonHolder() {}
	}

	public final static CviProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
