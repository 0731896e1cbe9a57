/*
 * Describes the CBCI study to the framework: six integer inputs with defaults and ranges, one
 * input series taken from the chart's closes, and three solid line outputs named cb, fast and
 * slow. A single instance is created lazily through a holder class. Cbci uses it to look up output
 * series properties, and CbciSettings uses it to read parameter values.
 */
package com.veldefen.atas.framework.markets.studies.cbci;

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

public class CbciProperty extends StudyProperty {
	public static final String INPUT_PARAMETER_FAST_PERIOD = "fastPeriod";
	public static final String INPUT_PARAMETER_RSI_MAPERIOD = "rsiMaPeriod";
	public static final String INPUT_PARAMETER_RSI_MOMPERIOD = "rsiMomPeriod";
	public static final String INPUT_PARAMETER_RSI_PERIOD = "rsiPeriod";
	public static final String INPUT_PARAMETER_SLOW_PERIOD = "slowPeriod";
	public static final String INPUT_PARAMETER_SMA_PERIOD = "smaPeriod";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_CB = "cb";
	public static final String OUTPUT_SERIES_FAST = "fast";
	public static final String OUTPUT_SERIES_SLOW = "slow";
	/**
	 * The code is read from the algorithm object, so property lookups and the algorithm share one
	 * study code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.CBCI.getCode();
	
	private CbciProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(),
				buildOutputSeriesProperties());
	}
	
	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<>(6);
		
		// The index is result.size(), so each parameter's index is its position in this list
		// (rsiPeriod 0 through slowPeriod 5), and reordering these adds renumbers them. All six
		// share IntegerRange(3, 100, 1).
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE,
				INPUT_PARAMETER_RSI_PERIOD, 14, new IntegerRange(3, 100, 1)));
		
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE,
				INPUT_PARAMETER_RSI_MOMPERIOD, 9, new IntegerRange(3, 100, 1)));
		
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE,
				INPUT_PARAMETER_RSI_MAPERIOD, 3, new IntegerRange(3, 100, 1)));
		
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE,
				INPUT_PARAMETER_SMA_PERIOD, 3, new IntegerRange(3, 100, 1)));
		
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE,
				INPUT_PARAMETER_FAST_PERIOD, 13, new IntegerRange(3, 100, 1)));
		
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE,
				INPUT_PARAMETER_SLOW_PERIOD, 33, new IntegerRange(3, 100, 1)));
		return result;
	}
	
	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<>(1);
		
		// Reuses the chart's own closes output property instead of defining a new one, which ties
		// this input to the chart's close series.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(
				INPUT_SERIES_CLOSES));
		return result;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<>(3);
		
		// Indices 0, 1 and 2 follow the order cb, fast, slow; each output has a single color and
		// is drawn as a solid line.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_CB,
				new SeriesColor[] { new SeriesColor(160, 32, 240) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE,
				OUTPUT_SERIES_FAST, new SeriesColor[] { new SeriesColor(128, 128, 0) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE,
				OUTPUT_SERIES_SLOW, new SeriesColor[] { new SeriesColor(199, 21, 133) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		
		return result;
	}
	
	public static final CbciProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public static class SingletonHolder {
		/**
		 * Built on the first getInstance call, when the holder class initializes, by which time
		 * the outer class's constants such as STUDY_CODE are already set for the builders to read.
		 */
		private static final CbciProperty INSTANCE = new CbciProperty();
		
		private SingletonHolder() {}
	}
	
}
