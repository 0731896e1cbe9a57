/*
 * Describes the mid-point study to the framework. Its code comes from the shared MIDPOINT
 * algorithm, and it declares one integer parameter, period, with default 14, one input series
 * reused from the chart's "closes" output, and one output series, main, drawn as a solid line. A
 * single shared instance is built lazily through a holder class and handed out by getInstance.
 */
package com.veldefen.atas.framework.markets.studies.midpoint;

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
import unnamed.StudyAlgorithm;

public class MidPointProperty extends StudyProperty {
	public static final String STUDY_CODE = StudyAlgorithm.MIDPOINT.getCode();

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_MAIN = "main";

	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1); 

		// The index is result.size() taken before the add, so this first entry gets 0 and any
		// later entries would number themselves in order.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 14, new IntegerRange(1, 100, 1)));

		return result; 
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(2); 
		
		// Reusing the chart's own output series property ties this input to the series the chart
		// publishes under "closes", instead of declaring a separate one.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		
		return result;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1); 

		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(0, 153, 51)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return result; 
	}

	public static final MidPointProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The argument is ignored; the result is a separate instance built exactly like the singleton.
	 */
	public MidPointProperty(MidPointProperty property) {
		this();
	}

	private MidPointProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	/**
	 * INSTANCE is created when this holder class is first initialized, which happens on the first
	 * getInstance call. JVM class initialization runs that creation only once, even across
	 * threads.
	 */
	public static class SingletonHolder {
		private static final MidPointProperty INSTANCE = new MidPointProperty();
		
		private SingletonHolder() {
			//not to be instantiated.
		}
	}
}
