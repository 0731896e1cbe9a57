/*
 * Describes the CMO study once for the whole program: its code, one integer input parameter, one
 * input series reused from the chart's output series, and one drawn output series. Static builders
 * make the three lists, and the private constructor hands them to StudyProperty. The nested holder
 * creates the single instance the first time getInstance is called. CmoSettings and Cmo read
 * parameter values and series properties through that instance by the string keys declared here,
 * so those keys must match the maps they build.
 */
package com.veldefen.atas.framework.markets.studies.cmo;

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

public class CmoProperty extends StudyProperty {
	
	/**
	 * Read from StudyAlgorithm.CMO rather than written as a literal, so the property and the
	 * algorithm share one code string; it is set during class initialization, before getInstance
	 * can reach the holder.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.CMO.getCode();
	
	/**
	 * ****************************************************************************************************
	 * ***************************** INPUT PARAMS ****************************
	 * **************************************************************************************************** /
	 */
	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	/**
	 * The description of the List of StudyParameterProperty objects.
	 */
	private static List<StudyParameterProperty> buildInputParameters() {

		// The first argument of each StudyParameterProperty is the list size before the add, which
		// is its position, so period gets index 0; its default is 14 and IntegerRange(10, 100, 1)
		// is given as its range.
		List<StudyParameterProperty> inputParameterProperties = new ArrayList<StudyParameterProperty>(1);
		
		//*****************************************************
		//*** INPUT PARAMETER: period
		//*****************************************************
		inputParameterProperties.add(new StudyParameterProperty(inputParameterProperties.size(),
															 STUDY_CODE,
															 INPUT_PARAMETER_PERIOD,
															 Integer.valueOf(14),
															 new IntegerRange(10, 100, 1)));
		return inputParameterProperties;
	}

	/**
	 * ****************************************************************************************************
	 * ***************************** INPUT SERIES ****************************
	 * **************************************************************************************************** /
	 */

	/**
	 * The input series for the very algorithm.
	 */
	public static final String INPUT_SERIES_CLOSES = "closes";
	
	private static List<StudySeriesProperty> buildInputSeriesProperties() {

		// The input is not defined here: the chart's own output series property for the "closes"
		// key is reused, which ties this study's input to that chart series.
		List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		
		//*****************************************************
		//*** INPUT SERIES: CLOSES
		//*****************************************************
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		
		return inputSeriesProperties;
	}

	/**
	 * ****************************************************************************************************
	 * ***************************** OUTPUT SERIES ****************************
	 * **************************************************************************************************** /
	 */

	/**
	 * The output series of the very algorithm.
	 */
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {

		// Output index 0 is the CMO line, drawn solid with the single SeriesColor(50, 205, 50);
		// Cmo looks this property up by OUTPUT_SERIES_MAIN when it creates its main series.
		List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		
		//*****************************************************
		//*** OUTPUT SERIES: CMO
		//*****************************************************
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(),
														STUDY_CODE,
														OUTPUT_SERIES_MAIN,
                                                        new SeriesColor[]{new SeriesColor(50, 205, 50)},
														DrawType.DRAW_LINE,
														DrawStyle.STYLE_SOLID));

		return outputSeriesProperties;
	}

    private CmoProperty() {
        // The three builders run inside this call, so they run once for each instance, and the
        // holder creates only one instance.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

	public static class SingletonHolder {
		/**
		 * The JVM initializes the holder class once, on the first getInstance call, so every
		 * caller gets this same instance without explicit locking.
		 */
		private static final CmoProperty INSTANCE = new CmoProperty();

		private SingletonHolder() {}
	}

	public static final CmoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
