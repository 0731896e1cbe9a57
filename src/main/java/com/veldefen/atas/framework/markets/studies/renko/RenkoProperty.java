/*
 * Describes the Renko study once for the whole program. It holds the study code, one double
 * pipSize parameter, four input series borrowed from the chart's highs, lows, closes and volumes
 * outputs, and six output series. The holder class creates the instance on the first getInstance
 * call. The output name constants are the keys Renko uses to fetch its series from the quote
 * source and register them by code.
 */
package com.veldefen.atas.framework.markets.studies.renko;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class RenkoProperty extends StudyProperty {
	public static class SingletonHolder {
		private static final RenkoProperty INSTANCE = new RenkoProperty();
		
		private SingletonHolder() {}
	}
	
	/**
	 * Taken from StudyAlgorithm.RENKO, the same shared algorithm object that Renko drives.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.RENKO.getCode();
	
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	/**
	 * Renko itself writes a computed range into the settings' pip size once more than 20 source
	 * closes exist.
	 */
	public static final String INPUT_PARAMETER_PIP_SIZE = "pipSize";
	
	public static final String OUTPUT_SERIES_OPENS = "opens";
	public static final String OUTPUT_SERIES_LOWS = "lows";
	public static final String OUTPUT_SERIES_HIGHS = "highs";
	public static final String OUTPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_VOLUMES = "volumes";
	public static final String OUTPUT_SERIES_TIME_STAMPS = "timeStamps";
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> output = new ArrayList<StudyParameterProperty>(
		        1);
		// The only parameter is registered at position 0 with 0.001 and a DoubleRange built from
		// 0.0001, 999.0 and 0.0001.
		output.add(new StudyParameterProperty(output.size(), STUDY_CODE,
				INPUT_PARAMETER_PIP_SIZE, Double.valueOf(0.001),
		        new DoubleRange(Double.valueOf(0.0001),
		                Double.valueOf(999.0), Double.valueOf(0.0001))));
		return output;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> output = new ArrayList<StudySeriesProperty>(
				4);
		// Reuses the chart's output properties under the same names. Highs and lows feed the range
		// Renko derives for the brick size, while closes and volumes feed the bricks.
		output.add(ChartProperty.getInstance().getOutputSeriesProperty(
		        INPUT_SERIES_HIGHS));
		output.add(ChartProperty.getInstance().getOutputSeriesProperty(
		        INPUT_SERIES_LOWS));
		output.add(ChartProperty.getInstance().getOutputSeriesProperty(
		        INPUT_SERIES_CLOSES));
		output.add(ChartProperty.getInstance().getOutputSeriesProperty(
				INPUT_SERIES_VOLUMES));
		return output;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		// The capacity of 1 only sizes the list; six entries follow. Each one takes output.size()
		// as its position, so the order below fixes positions 0 to 5.
		final List<StudySeriesProperty> output = new ArrayList<StudySeriesProperty>(
		        1);
		
		output.add(new StudySeriesProperty(output.size(), STUDY_CODE,
				OUTPUT_SERIES_OPENS, new SeriesColor[] { SeriesColor.OPENS_COLOR }, DrawType.DRAW_LINE,
		        DrawStyle.STYLE_SOLID));
		
		output.add(new StudySeriesProperty(output.size(), STUDY_CODE,
				OUTPUT_SERIES_LOWS, new SeriesColor[] { SeriesColor.LOWS_COLOR }, DrawType.DRAW_LINE,
		        DrawStyle.STYLE_SOLID));
		
		output.add(new StudySeriesProperty(output.size(), STUDY_CODE,
				OUTPUT_SERIES_HIGHS, new SeriesColor[] { SeriesColor.HIGHS_COLOR },
		        DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		
		output.add(new StudySeriesProperty(output.size(), STUDY_CODE,
				OUTPUT_SERIES_CLOSES, new SeriesColor[] { SeriesColor.CLOSES_COLOR },
		        DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		
		output.add(new StudySeriesProperty(output.size(), STUDY_CODE,
				OUTPUT_SERIES_VOLUMES, new SeriesColor[] { SeriesColor.VOLUMES_COLOR },
		        DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		
		// Time stamps use DRAW_NONE, so they are kept as data without being drawn. Their colour
		// reuses LOWS_COLOR.
		output.add(new StudySeriesProperty(output.size(), STUDY_CODE,
				OUTPUT_SERIES_TIME_STAMPS, new SeriesColor[] { SeriesColor.LOWS_COLOR },
		        DrawType.DRAW_NONE, DrawStyle.STYLE_SOLID));
		
		return output;
	}
	
	public static final RenkoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Private, so the holder is the only place an instance is created.
	 */
	private RenkoProperty() {
		super(STUDY_CODE, buildInputParameters(),
		        buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
}
