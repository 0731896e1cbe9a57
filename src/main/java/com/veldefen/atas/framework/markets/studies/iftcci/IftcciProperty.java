package com.veldefen.atas.framework.markets.studies.iftcci;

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
 * Static metadata on the inverse Fisher transform of the CCI (normalised CCI).
 */
public class IftcciProperty extends StudyProperty {
	
	/**
	 * Read from StudyAlgorithm.IFTCCI, so the property code and the algorithm code always match.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.IFTCCI.getCode();

	/**
	 * The period  input parameter.
	 */
	public static final String INPUT_PARAMETER_PERIOD = "period";
	/**
	 * The smoothing period input parameter.
	 */
	public static final String INPUT_PARAMETER_SMOOTH_PERIOD = "smoothPeriod";
	/**
	 * The highs to build on, not necessarily the same as underlying chart highs
	 */
	public static final String INPUT_SERIES_HIGHS = "highs";
	/**
	 * The lows to build on, not necessarily the same as underlying chart lows
	 */
	public static final String INPUT_SERIES_LOWS = "lows";


	/**
	 * The closes to build on, not necessarily the same as underlying chart closes
	 */
	public static final String INPUT_SERIES_CLOSES = "closes";


	/**
	 * The normalized CCI.
	 */
	public static final String OUTPUT_SERIES_MAIN = "main";


	/**
	 * Return the input parameter properties
	 * @return the input parameter properties
	 */
	private static List<StudyParameterProperty> buildInputParameters(){
		List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(2);

		// Position comes from inputParameters.size(), so period is 0 and smoothPeriod is 1.
		// Reordering the adds renumbers them. The default of 20 lies within the bounds 2 and 100.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD,20, new IntegerRange(2, 100, 1)));

		// The default smoothing of 9 is also limited to the bounds 2 and 100.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_SMOOTH_PERIOD,9, new IntegerRange(2, 100, 1)));


		return inputParameters;
	}

	/**
	 * Return the series properties
	 * @return the series properties
	 */
	private static List<StudySeriesProperty> buildInputSeriesProperties(){
		// The chart codes "highs", "lows" and "closes" equal the keys IftcciSettings uses to read
		// the series. The list order is highs, lows, closes.
		List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(3);
		//The highs to build on, not necessarily the same as underlying chart highs
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
		//The lows to build on, not necessarily the same as underlying chart lows
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		return inputSeries;
	}

	/**
	 * Return the series properties
	 * @return the series properties
	 */
	private static List<StudySeriesProperty> buildOutputSeriesProperties(){
		// Single output at index 0, drawn as a solid line. Its code is the one Iftcci registers in
		// outputSeriesByCode.
		List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
		//The normalised CCI
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(0, 0, 204)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return outputSeries;
	}

	/**
	 * Return the singleton normalised CCI.
	 * @return the singleton normalised CCI.
	 */
	public static final IftcciProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The holder defers building the singleton until the first getInstance call. JVM class
	 * initialisation runs it once, even across threads.
	 */
	public static class SingletonHolder {
		/**
		 * STUDY_CODE is already set by then, because the outer class is initialised before the
		 * holder.
		 */
		private static final IftcciProperty INSTANCE = new IftcciProperty();

		private SingletonHolder() {}
	}

	/**
	 * Default Construct
	 */
	private IftcciProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}



}
