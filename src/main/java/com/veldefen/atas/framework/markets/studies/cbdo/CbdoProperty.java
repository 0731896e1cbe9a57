/*
 * Describes the CBDO study to the framework: its code, four integer period parameters with
 * defaults and ranges, one input series and one drawn output. CbdoSettings uses the string
 * constants as keys to read and rebuild its parameter and series maps. Cbdo uses them to look up
 * its main output. A single shared instance is reached through getInstance.
 */
package com.veldefen.atas.framework.markets.studies.cbdo;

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

public class CbdoProperty extends StudyProperty {

	public static final String OUTPUT_SERIES_MAIN = "main";
	
	public static final String INPUT_PARAMETER_RSI_PERIOD = "rsiPeriod";
	public static final String INPUT_PARAMETER_SMA_PERIOD = "smaPeriod";
	public static final String INPUT_PARAMETER_EMA1_PERIOD = "ema1Period";
	public static final String INPUT_PARAMETER_EMA2_PERIOD = "ema2Period";
	
	public static final String INPUT_SERIES_CLOSES	= "closes";
	
	/**
	 * Taken from the CBDO algorithm, so the property and StudyAlgorithm.CBDO carry one code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.CBDO.getCode();
	
	private  static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(4);
		// Each parameter's index is the list size when it is added, so the four get 0 to 3 in this
		// order, and reordering the add calls renumbers them; the RSI period defaults to 20 with
		// an IntegerRange of 10, 100, 1, and the other three use 3, 100, 1.
		parameters.add(new StudyParameterProperty(parameters.size(),
				STUDY_CODE,
				INPUT_PARAMETER_RSI_PERIOD,
				20,
				new IntegerRange(10, 100, 1)));
		parameters.add(new StudyParameterProperty(parameters.size(),
				STUDY_CODE,
				INPUT_PARAMETER_SMA_PERIOD,
				9,
				new IntegerRange(3, 100, 1)));
		parameters.add(new StudyParameterProperty(parameters.size(),
				STUDY_CODE,
				INPUT_PARAMETER_EMA1_PERIOD,
				5,
				new IntegerRange(3, 100, 1)));
		parameters.add(new StudyParameterProperty(parameters.size(),
				STUDY_CODE,
				INPUT_PARAMETER_EMA2_PERIOD,
				3,
				new IntegerRange(3, 100, 1)));
		
		return parameters;
	}
	
	private  static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);
		// The input is the chart's own closes output series, found under the same key that the
		// settings read.
		series.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return series;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);
		
		// One solid line with a single color under the main key; Cbdo passes this property to the
		// quote source for its main series.
		series.add(new StudySeriesProperty(series.size(),
				STUDY_CODE,
				OUTPUT_SERIES_MAIN,
				new SeriesColor[] {new SeriesColor(139, 69, 19) },
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		
		return series;
	}
	
	public CbdoProperty(CbdoProperty property) {
		// Calls the private constructor, which builds new parameter and series lists.
		this();
	}
	
	private CbdoProperty() {
		super(STUDY_CODE,
				buildInputParameters(),
				buildInputSeriesProperties(),
				buildOutputSeriesProperties());
	}
		
	public static class SingletonHolder {
		/**
		 * Created on the first getInstance call; because the instance lives in a nested class,
		 * CbdoProperty's statics, STUDY_CODE among them, are set before this constructor reads
		 * them.
		 */
		private static final CbdoProperty INSTANCE = new CbdoProperty();
		
		private SingletonHolder() {}
	}
	
	public static final CbdoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
