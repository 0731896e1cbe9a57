/*
 * Describes the WSMA study to the framework: one integer period parameter, one input series taken
 * from the chart's closes output, and one output series named main drawn as a solid line. A single
 * shared instance is built lazily through a holder class and passed to the superclass with the
 * study code.
 */
package com.veldefen.atas.framework.markets.studies.wsma;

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

public class WsmaProperty extends StudyProperty {
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_MAIN = "main";

	public final static WsmaProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * The instance lives in a nested class, so it is created on the first getInstance call. By
	 * then WsmaProperty's own statics, including STUDY_CODE declared at the end, are already
	 * initialized.
	 */
	public static class SingletonHolder {
		private final static WsmaProperty INSTANCE = new WsmaProperty();

		private SingletonHolder() {}
	}
	
	/**
	 * The argument is ignored, so the result is a freshly built default description.
	 */
	public WsmaProperty(WsmaProperty property) {
		this();
	}
	
	private WsmaProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}
	
	private final static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);
		
		// The parameter index comes from the list size, here 0. The default is 14, and the range
		// is built from 1, 100, 1.
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 14,
				   new IntegerRange(1, 100, 1)));
		
		return parameters;
	}

	private final static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> inSeries = new ArrayList<StudySeriesProperty>(1);
		
		// The chart description's closes property is reused rather than defined again, so the key
		// matches the series lookup in WsmaSettings.
		inSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		
		return inSeries;
	}
	
	private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> outSeries = new ArrayList<StudySeriesProperty>(1);
		
		outSeries.add(new StudySeriesProperty(outSeries.size(), STUDY_CODE, OUTPUT_SERIES_MAIN,
				new SeriesColor[] { new SeriesColor(165,42,42) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		
		return outSeries;
	}

	public final static String STUDY_CODE = StudyAlgorithm.WSMA.getCode();
}
