/*
 * Describes the REI study once for the whole program. It holds the study code, one integer period
 * parameter, three input series taken from the chart's highs, lows and closes outputs, and one
 * solid output line. The holder class creates the instance on the first getInstance call. The name
 * constants are the keys that ReiSettings and Rei use to read parameters and series.
 */
package com.veldefen.atas.framework.markets.studies.rei;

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

public class ReiProperty extends StudyProperty {
	public static class SingletonHolder {
		private static final ReiProperty INSTANCE = new ReiProperty();
		
		private SingletonHolder() {}
	}
	
	/**
	 * Taken from StudyAlgorithm.REI, so the property and the algorithm report the same code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.REI.getCode();
	
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> output = new ArrayList<StudyParameterProperty>(
				1);
		// The only parameter, period, is registered at position 0 (output.size() of the empty
		// list), with 8 and an IntegerRange built from 1, 100 and 1.
		output.add(new StudyParameterProperty(output.size(), STUDY_CODE,
				INPUT_PARAMETER_PERIOD, Integer.valueOf(8),
				new IntegerRange(Integer.valueOf(1), Integer.valueOf(100),
						Integer.valueOf(1))));
		return output;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> output = new ArrayList<StudySeriesProperty>(
		        3);
		// Input series reuse the chart's output series properties under the same names, so the
		// chart's own highs, lows and closes feed this study.
		output.add(ChartProperty.getInstance().getOutputSeriesProperty(
		        INPUT_SERIES_HIGHS));
		output.add(ChartProperty.getInstance().getOutputSeriesProperty(
		        INPUT_SERIES_LOWS));
		output.add(ChartProperty.getInstance().getOutputSeriesProperty(
		        INPUT_SERIES_CLOSES));
		return output;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> output = new ArrayList<StudySeriesProperty>(
		        1);
		// The single output, main, takes position 0 and is drawn as a solid line with the colour
		// built from 165, 42, 42.
		output.add(new StudySeriesProperty(output.size(), STUDY_CODE,
				OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(165, 42, 42)},
		        DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return output;
	}
	
	public static final ReiProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Private, so the holder is the only place an instance is created.
	 */
	private ReiProperty() {
		super(STUDY_CODE, buildInputParameters(),
		        buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
}
