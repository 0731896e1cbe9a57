/*
 * Describes the RAVI study to the framework: code "RAVI", two integer cycle parameters, the
 * chart's closes as the single input, and one solid-line output named main. A lazily built
 * singleton supplies these definitions to Ravi and RaviSettings, which look them up by the name
 * constants declared here.
 */
package com.veldefen.atas.framework.markets.studies.ravi;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class RaviProperty extends StudyProperty {

	/*
	 * Study code
	 */
	public static final String STUDY_CODE = "RAVI";

	/*
	 * Input series names
	 */
	public static final String INPUT_SERIES_CLOSES = "closes";

	/*
	 * Output series names
	 */
	public static final String OUTPUT_SERIES_MAIN = "main";

	/*
	 * Input parameters names
	 */
	public static final String INPUT_PARAMETER_LONG_CYCLE = "longCycle";
	public static final String INPUT_PARAMETER_SHORT_CYCLE = "shortCycle";

	/*
	 * Input parameters
	 */
	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(2);
		// The short cycle takes position 0 and the long cycle position 1, from the list size at
		// insertion. Their defaults are 13 and 25, and both are given the same IntegerRange
		// arguments.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_SHORT_CYCLE, 13, new IntegerRange(10, 1000, 1)));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_LONG_CYCLE, 25, new IntegerRange(10, 1000, 1)));
		return inputParameters;
	}

	/*
	 * Input series
	 */
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		// The input definition is the chart's own closes series, found by the same name.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return inputSeriesProperties;
	}

	/*
	 * Output series
	 */
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		// The single output sits at position 0 and is the main series that the Ravi constructor
		// requests.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0xA5, 0x2A, 0x2A) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}

	public static final RaviProperty getInstance() {
		// The holder class is loaded on the first call, so construction happens once, on demand,
		// under JVM class initialization.
		return SingletonHolder.INSTANCE;
	}

	/*
	 * Singleton definition
	 */

	private RaviProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	public static class SingletonHolder {
		private static final RaviProperty INSTANCE = new RaviProperty();

		private SingletonHolder() {
		}

	}

}
