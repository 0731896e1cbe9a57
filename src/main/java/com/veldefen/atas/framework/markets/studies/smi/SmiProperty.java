/*
 * Describes the SMI study to the framework: its code, four integer parameters, the chart's highs,
 * lows and closes as inputs, and two solid line outputs with fixed RGB colors. The string
 * constants are the keys SmiSettings and Smi use for lookups, so renaming one changes which map
 * entries are expected. The holder class creates one instance the first time getInstance is
 * called. Each parameter and series entry gets its index from the list size just before it is
 * added, so its index is its position in the list.
 */
package com.veldefen.atas.framework.markets.studies.smi;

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

public class SmiProperty extends StudyProperty {
	public static final String STUDY_CODE = StudyAlgorithm.SMI.getCode();

	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_PARAMETER_SMOOTH_PERIOD1 = "smoothPeriod1";
	public static final String INPUT_PARAMETER_SMOOTH_PERIOD2 = "smoothPeriod2";
	/**
	 * The key text is signalPeriod, which is the key SmiSettings reads for the signal EMA.
	 */
	public static final String INPUT_PARAMETER_SMOOTH_SIGNAL_PERIOD = "signalPeriod";

	public static final String OUTPUT_SERIES_SMI_LINE = "smiLine";
	public static final String OUTPUT_SERIES_SMI_SIGNAL_LINE = "smiSignalLine";

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(4);
		String studyCode;

		// studyCode is assigned inside this call's argument list, so the three calls after it rely
		// on this one running first. The defaults are 13, 25, 2 and 9, with IntegerRange arguments
		// 10, 999, 1; 10, 999, 1; 2, 999, 1; and 9, 999, 1.
		result.add(new StudyParameterProperty(result.size(), studyCode = STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(13), new IntegerRange(Integer.valueOf(10), Integer.valueOf(999), Integer.valueOf(1))));
		result.add(new StudyParameterProperty(result.size(), studyCode, INPUT_PARAMETER_SMOOTH_PERIOD1, Integer.valueOf(25), new IntegerRange(Integer.valueOf(10), Integer.valueOf(999), Integer.valueOf(1))));
		result.add(new StudyParameterProperty(result.size(), studyCode, INPUT_PARAMETER_SMOOTH_PERIOD2, Integer.valueOf(2), new IntegerRange(Integer.valueOf(2), Integer.valueOf(999), Integer.valueOf(1))));
		result.add(new StudyParameterProperty(result.size(), studyCode, INPUT_PARAMETER_SMOOTH_SIGNAL_PERIOD, Integer.valueOf(9), new IntegerRange(Integer.valueOf(9), Integer.valueOf(999), Integer.valueOf(1))));

		return result;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);

		// The order is highs, lows, closes, and each reuses the chart's series property of the
		// same code.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return result;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(2);

		// The two lines differ only in code and RGB color.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_SMI_LINE, new SeriesColor[] { new SeriesColor(165, 42, 42) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_SMI_SIGNAL_LINE, new SeriesColor[] { new SeriesColor(205, 133, 63) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return result;
	}

	public static class SingletonHolder {
		private static final SmiProperty INSTANCE = new SmiProperty();

		private SingletonHolder() {}
	}

	public static final SmiProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private SmiProperty() {
		// Unlike SmaProperty, this passes no fifth argument to the base constructor.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
}
