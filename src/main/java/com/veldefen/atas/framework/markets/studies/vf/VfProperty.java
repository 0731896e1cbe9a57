package com.veldefen.atas.framework.markets.studies.vf;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

/**
 * Static description of VF: no parameters, four chart input series and one solid line output.
 */
public class VfProperty extends StudyProperty {
	
	/**
	 * The code comes from the algorithm registry, so the properties and the algorithm share one
	 * key.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.VF.getCode();
	/**
	 * These names are looked up on the chart properties and used as map keys by VfSettings.
	 * Renaming one here breaks both lookups.
	 */
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	private VfProperty() {
		/*
		 * Study properties
		 */
		super(STUDY_CODE, VfProperty.buildInputParameters(), VfProperty.buildInputSeriesProperties(), VfProperty.buildOutputSeriesProperties());
	}
	
	/*
	 * Inputs parameters definitions
	 */
	private static final List<StudyParameterProperty> buildInputParameters() {
		// Left empty because VF takes no parameters. VfSettings likewise always returns an empty
		// parameter map.
		final List<StudyParameterProperty> parameterProperties = new ArrayList<StudyParameterProperty>(0);
		
		return parameterProperties;
	}
	
	/*
	 * Inputs series definitions
	 */
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(4);
		
		// Input order is highs, lows, closes, volumes.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(VfProperty.INPUT_SERIES_HIGHS));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(VfProperty.INPUT_SERIES_LOWS));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(VfProperty.INPUT_SERIES_CLOSES));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(VfProperty.INPUT_SERIES_VOLUMES));
		
		return inputSeriesProperties;
	}
	
	/*
	 * Outputs series definitions
	 */
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		
		// The index is taken from the current list size, so main becomes output 0. It is drawn as
		// a solid line in RGB 165, 42, 42.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, VfProperty.OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(165, 42, 42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		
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
		private static final VfProperty INSTANCE = new VfProperty();
		
		private SingletonHolder() {}
	}
	
	/**
	 * Returns the lazily created single instance held by SingletonHolder.
	 */
	public static final VfProperty getInstance() { return VfProperty.SingletonHolder.INSTANCE; }
	
}
