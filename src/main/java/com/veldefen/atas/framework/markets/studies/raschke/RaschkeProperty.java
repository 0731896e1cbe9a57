/*
 * Describes the Raschke study to the framework: its code, taken from StudyAlgorithm.LBR; three
 * integer period parameters; the chart's closes as the input series; and three solid-line output
 * series. One instance is built lazily through a holder class, which hands the three lists to the
 * superclass constructor. Raschke and RaschkeSettings look up series and parameter definitions
 * from this instance by the name constants declared here.
 */
package com.veldefen.atas.framework.markets.studies.raschke;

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

public class RaschkeProperty extends StudyProperty {

	/*
	 * Study code
	 */
	public static final String STUDY_CODE = StudyAlgorithm.LBR.getCode();

	/*
	 * Input series names
	 */
	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String INPUT_SERIES_HIGHS = "highs";

	public static final String INPUT_SERIES_LOWS = "lows";

	/*
	 * Output series names
	 */
	public static final String OUTPUT_SERIES_RASCHKE = "raschke";

	public static final String OUTPUT_SERIES_SIGNAL = "signal";

	public static final String OUTPUT_SERIES_HISTOGRAM = "histogram";

	/*
	 * Input parameters names
	 */
	public static final String INPUT_PARAMETER_FAST_PERIOD = "fastPeriod";

	public static final String INPUT_PARAMETER_SLOW_PERIOD = "slowPeriod";

	public static final String INPUT_PARAMETER_SIGNAL_PERIOD = "signalPeriod";

	/*
	 * Input parameters
	 */
	private static final List<StudyParameterProperty> buildInputParameters() {
		// Each parameter's position is the list size before it is added, so fast, slow and signal
		// get 0, 1 and 2. Their defaults are 3, 10 and 10, and all three are given the same
		// IntegerRange arguments.
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(3);
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_FAST_PERIOD, 3, new IntegerRange(3, 1000, 1)));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_SLOW_PERIOD, 10, new IntegerRange(3, 1000, 1)));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_SIGNAL_PERIOD, 10, new IntegerRange(3, 1000, 1)));
		return inputParameters;
	}

	/*
	 * Input series
	 */
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(3);
		// The input is the chart's own closes series definition, found by the same name, rather
		// than a new declaration.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return inputSeriesProperties;
	}

	/*
	 * Output series
	 */
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(3);
		// Positions 0, 1 and 2 follow insertion order, and the names match those the Raschke
		// constructor requests. Each output series has a single colour and is drawn as a solid
		// line.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_RASCHKE, new SeriesColor[] { new SeriesColor(0xA5, 0x2A, 0x2A) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_SIGNAL, new SeriesColor[] { new SeriesColor(0x94, 0x00, 0xD3) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_HISTOGRAM, new SeriesColor[] { new SeriesColor(0xB8, 0x86, 0x0B) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}

	public static final RaschkeProperty getInstance() {
		// The holder class is loaded on the first call, so the instance is built once, on demand,
		// under the JVM's class-initialization guarantee.
		return SingletonHolder.INSTANCE;
	}

	/*
	 * Singleton definition
	 */

	private RaschkeProperty() {
		// STUDY_CODE is a static field of this class, so it is already set when the holder builds
		// the instance.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	public static class SingletonHolder {
		private static final RaschkeProperty INSTANCE = new RaschkeProperty();

		private SingletonHolder() {
		}

	}

}
