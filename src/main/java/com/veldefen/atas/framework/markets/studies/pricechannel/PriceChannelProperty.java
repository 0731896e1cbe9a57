/*
 * Describes the price channel study once per process: its code, one integer input called period,
 * the highs and lows inputs taken from the chart's output descriptions, and two solid-line
 * outputs. The singleton is created through the holder class on the first getInstance call. The
 * key constants declared here are the same ones the settings use for their maps and the study data
 * uses to find its output series, so renaming a key means changing every use.
 */
package com.veldefen.atas.framework.markets.studies.pricechannel;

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

public class PriceChannelProperty extends StudyProperty {
	/**
	 * Taken from StudyAlgorithm.PRICECHANNEL so the property and the algorithm report one code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.PRICECHANNEL.getCode();
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String OUTPUT_SERIES_PC_UP = "pcUp";
	public static final String OUTPUT_SERIES_PC_DOWN = "pcDown";

	/**
	 * Holder idiom: INSTANCE is built once, when the JVM first initialises this class, which
	 * happens on the first getInstance call.
	 */
	public static class SingletonHolder {
		private static final PriceChannelProperty INSTANCE = new PriceChannelProperty();

		private SingletonHolder() {}
	}
	
	private PriceChannelProperty(){
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	public static final PriceChannelProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);
		// Period defaults to 20 and carries an IntegerRange built from 2, 1000 and 1; its index is
		// the list size before adding, which is 0.
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(20), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
		return parameters;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
		// Reuses the chart's highs and lows output descriptions as inputs, looked up by literal
		// names that match INPUT_SERIES_HIGHS and INPUT_SERIES_LOWS.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
		return properties;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		// Each output's index is the list size before adding, so pcUp gets 0 and pcDown 1; the
		// initial capacity of 1 only sizes the first allocation.
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_PC_UP, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		// The lower band is drawn as a blue solid line, the upper as a green one.
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_PC_DOWN, new SeriesColor[] { new SeriesColor(0, 0, 204) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return properties;
	}
}
