package com.veldefen.atas.framework.markets.studies.vhf;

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

/**
 * Static description of VHF: one integer period parameter, three chart input series and one solid
 * line output.
 */
public class VhfProperty extends StudyProperty {
	
	/**
	 * The code comes from the algorithm registry, so the properties and the algorithm share one
	 * key.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.VHF.getCode();
	/**
	 * VhfSettings uses this key both to read the period and to rebuild the parameter map. Both
	 * sides must use the same string.
	 */
	public static final String INPUT_PARAMETER_PERIOD = "period";
	/**
	 * These names are looked up on the chart properties and used as map keys by VhfSettings.
	 */
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	private VhfProperty() {
		/*
		 * Study properties
		 */
		super(STUDY_CODE, VhfProperty.buildInputParameters(), VhfProperty.buildInputSeriesProperties(), VhfProperty.buildOutputSeriesProperties());
	}
	
	/*
	 * Inputs parameters definitions
	 */
	private static final List<StudyParameterProperty> buildInputParameters() {
		
		final List<StudyParameterProperty> parameterProperties = new ArrayList<StudyParameterProperty>(1);
		
		/*
		 * Period
		 */
		parameterProperties.add(new StudyParameterProperty(parameterProperties.size(), VhfProperty.STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(1, 100, 1)));
		
		return parameterProperties;
	}
	
	/*
	 * Inputs series definitions
	 */
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(3);
		
		// Input order is highs, lows, closes.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(VhfProperty.INPUT_SERIES_HIGHS));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(VhfProperty.INPUT_SERIES_LOWS));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(VhfProperty.INPUT_SERIES_CLOSES));
		
		return inputSeriesProperties;
	}
	
	/*
	 * Outputs series definitions
	 */
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		
		// The index comes from the list size, so main becomes output 0. It is drawn as a solid
		// line in RGB 165, 42, 42.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, VhfProperty.OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(165, 42, 42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		
		return outputSeriesProperties;
	}
	
	public static class SingletonHolder {
		/**
		 * SingletonHolder is loaded on the first execution of Singleton.getInstance()
		 * or the first access to SingletonHolder.INSTANCE, not before.
		 * Thread safe, do not need be declared "volatile" or "synchronized".
		 * If the Singleton class is loaded by multiple threads,
		 * the inner class is only being initialized by one thread of them.
		 */
		private static final VhfProperty INSTANCE = new VhfProperty();
		
		private SingletonHolder() {}
	}
	
	/**
	 * Returns the lazily created single instance held by SingletonHolder.
	 */
	public static final VhfProperty getInstance() { return VhfProperty.SingletonHolder.INSTANCE; }
	
}
