/*
 * Declares the EFCOG study's metadata: its code, the closes input, the single period parameter and
 * the two drawn output series. One lazily built instance is shared. EfcogSettings and Efcog look
 * entries up through it by these name constants.
 */
package com.veldefen.atas.framework.markets.studies.efcog;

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

public class EfcogProperty extends StudyProperty {
	
	/**
	 * Shared with the EFCOG algorithm, so both report one code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.EFCOG.getCode();

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	public static final String OUTPUT_SERIES_EFCOG = "efcog";
	
	public static final String OUTPUT_SERIES_TRIGGER = "trigger";
	
	/**
	 * These equal the positions assigned in buildOutputSeriesProperties: efcog is 0 and trigger is
	 * 1.
	 */
	public static final short EFCOG_EFCOG = 0;
	
	public static final short EFCOG_TRIGGER = 1;
	
	
	/**
	 * INSTANCE is built on the first getInstance call, after STUDY_CODE and the other static
	 * fields are set.
	 */
	public static class SingletonHolder {
		
		private static final EfcogProperty INSTANCE = new EfcogProperty();
		
		private SingletonHolder() {}
		
	}
	
	public static final EfcogProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private EfcogProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(1);
		// Period defaults to 7, and its range arguments start at 3, unlike EFCC's 1.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 7, new IntegerRange(3, 100, 1)));
		return list;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
		// The input comes from the chart's closes output series.
		list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return list;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(2);
		// Indices come from list.size(), so the order here must match EFCOG_EFCOG and
		// EFCOG_TRIGGER.
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_EFCOG, new SeriesColor[] {new SeriesColor(205, 133, 63)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_TRIGGER, new SeriesColor[] {new SeriesColor(0, 206, 209)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return list;
	}
		
}
