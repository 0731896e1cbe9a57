package com.veldefen.atas.framework.markets.studies.iftcc;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

/**
 * Static metadata on the CC indicator, normalised for uniform domain and range using inverse of Fisher's transform.
 */
public class IftccProperty extends StudyProperty {
	
	/**
	 * Read from StudyAlgorithm.IFTCC, so the code here and in the algorithm always match.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.IFTCC.getCode();
	/**
	 * The Alpha input parameter.
	 */
	public static final String INPUT_PARAMETER_ALPHA = "alpha";
	/**
	 * The period  input parameter.
	 */
	public static final String INPUT_PARAMETER_PERIOD = "period";
	/**
	 * The closes to build on, not necessarily the same as underlying chart closes
	 */
	public static final String INPUT_SERIES_CLOSES = "closes";
	/**
	 * The normalised CC indicator
	 */
	public static final String OUTPUT_SERIES_IFTCC = "iftcc";
	
	
	/**
	 * Return the input parameter properties
	 * @return the input parameter properties
	 */
	private static List<StudyParameterProperty> buildInputParameters(){
		List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(2);
		
		// inputParameters.size() gives each parameter its position, so alpha is 0 and period is 1.
		// Reordering the adds renumbers them. The default alpha of 0.07 lies between the range
		// bounds 0.01 and 100.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_ALPHA, .07, new DoubleRange(.01, 100.0, .001)));
		
		// Minimum and maximum are both 7, so period admits only the value 7.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 7, new IntegerRange(7, 7, 1)));
		
		return inputParameters;
	}
	
	/**
	 * Return the series properties
	 * @return the series properties
	 */
	private static List<StudySeriesProperty> buildInputSeriesProperties(){
		// The chart's "closes" code equals INPUT_SERIES_CLOSES, the key IftccSettings uses to look
		// the series up.
		List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
		//The closes to build on, not necessarily the same as underlying chart closes
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		
		return inputSeries;
	}
	
	/**
	 * Return the series properties
	 * @return the series properties
	 */
	private static List<StudySeriesProperty> buildOutputSeriesProperties(){
		// Single output at index 0, drawn as a solid line. Its code is the one Iftcc registers in
		// outputSeriesByCode.
		List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(2);
		//The normalised CC
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_IFTCC, new SeriesColor[]{new SeriesColor(178, 34, 34)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return outputSeries;
	}
	
	/**
	 * Return the singleton property of the normalised CC indicator.
	 * @return the singleton property of the normalised CC indicator.
	 */
	public static final IftccProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The holder defers building the singleton until the first getInstance call. JVM class
	 * initialisation makes this happen once, even across threads.
	 */
	public static class SingletonHolder {
		/**
		 * STUDY_CODE is already set here, because the outer class is initialised before the holder
		 * creates this instance.
		 */
		private static final IftccProperty INSTANCE = new IftccProperty();

		private SingletonHolder() {}
	}
	
	/**
	 * Default Construct
	 */
	private IftccProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
		
	}
	
	

}
