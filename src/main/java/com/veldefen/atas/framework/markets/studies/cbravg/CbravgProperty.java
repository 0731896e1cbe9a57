/*
 * Describes the CBRAVG study to the framework: its code, three integer period parameters, the
 * chart's closes as input and three drawn lines named rsi, ema and sma. CbravgSettings uses the
 * key constants to read and rebuild its maps. Cbravg looks up its output series properties by the
 * output names. One shared instance is reached through getInstance.
 */
package com.veldefen.atas.framework.markets.studies.cbravg;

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

public class CbravgProperty extends StudyProperty {

	public static final String OUTPUT_SERIES_RSI = "rsi";
	public static final String OUTPUT_SERIES_SMA = "sma";
	public static final String OUTPUT_SERIES_EMA = "ema";
	
	public static final String INPUT_PARAMETER_RSI_PERIOD = "rsiPeriod";
	public static final String INPUT_PARAMETER_SMA_PERIOD = "smaPeriod";
	public static final String INPUT_PARAMETER_EMA_PERIOD = "emaPeriod";
	
	public static final String INPUT_SERIES_CLOSES	= "closes";
	
	/**
	 * Taken from StudyAlgorithm.CBRAVG, so the property and the algorithm carry one code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.CBRAVG.getCode();
	
	private  static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(3);
		// Indexes follow insertion, giving rsiPeriod 0, emaPeriod 1 and smaPeriod 2 rather than
		// the order of the constants above; the defaults are 14, 9 and 45, each with an
		// IntegerRange of 3, 100, 1.
		parameters.add(new StudyParameterProperty(parameters.size(),
				STUDY_CODE,
				INPUT_PARAMETER_RSI_PERIOD,
				14,
				new IntegerRange(3, 100, 1)));
		parameters.add(new StudyParameterProperty(parameters.size(),
				STUDY_CODE,
				INPUT_PARAMETER_EMA_PERIOD,
				9,
				new IntegerRange(3, 100, 1)));
		parameters.add(new StudyParameterProperty(parameters.size(),
				STUDY_CODE,
				INPUT_PARAMETER_SMA_PERIOD,
				45,
				new IntegerRange(3, 100, 1)));
		
		return parameters;
	}
	
	private  static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);
		// The input is the chart's closes output series, under the key that the settings read.
		series.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return series;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(3);
		
		//RSI
		series.add(new StudySeriesProperty(series.size(),
				STUDY_CODE,
				OUTPUT_SERIES_RSI,
				new SeriesColor[] {new SeriesColor(147, 112, 219) },
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		
		//EMA
		series.add(new StudySeriesProperty(series.size(),
				STUDY_CODE,
				OUTPUT_SERIES_EMA,
				new SeriesColor[] {new SeriesColor(255, 218, 185) },
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		//SMA
		series.add(new StudySeriesProperty(series.size(),
				STUDY_CODE,
				OUTPUT_SERIES_SMA,
				new SeriesColor[] {new SeriesColor(0, 100, 0) },
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		
		return series;
	}
	
	public CbravgProperty(CbravgProperty property) {
		// Calls the private constructor, which builds new lists.
		this();
	}
	
	private CbravgProperty() {
		super(STUDY_CODE,
				buildInputParameters(),
				buildInputSeriesProperties(),
				buildOutputSeriesProperties());
	}
		
	public static class SingletonHolder {
		/**
		 * Created on the first getInstance call; since the holder is a nested class, STUDY_CODE is
		 * already set when this constructor reads it.
		 */
		private static final CbravgProperty INSTANCE = new CbravgProperty();
		
		private SingletonHolder() {}
	}
	
	public static final CbravgProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
