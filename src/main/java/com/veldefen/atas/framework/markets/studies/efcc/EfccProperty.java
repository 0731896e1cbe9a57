/*
 * Declares the EFCC study's metadata: its code, the names of its inputs and outputs, parameter
 * defaults and ranges, and how the outputs are drawn. One lazily built instance is shared.
 * EfccSettings reads parameter values and Efcc looks up output series properties through it by
 * these name constants, so a renamed constant affects both.
 */
package com.veldefen.atas.framework.markets.studies.efcc;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class EfccProperty extends StudyProperty {
	
	/**
	 * Taken from the EFCC algorithm, so the property and the algorithm report one code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.EFCC.getCode();

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String INPUT_PARAMETER_ALPHA = "alpha";
	
	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	public static final String OUTPUT_SERIES_EFCC = "efcc";
	
	public static final String OUTPUT_SERIES_TRIGGER = "trigger";
	
	/**
	 * The holder builds INSTANCE on the first getInstance call, after this class's static fields
	 * such as STUDY_CODE are set, so the builders can use them.
	 */
	public static class SingletonHolder {
		
		private static final EfccProperty INSTANCE = new EfccProperty();
		
		private SingletonHolder() {}
		
	}
	
	public static final EfccProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private EfccProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(2);
		// Using list.size() as the index numbers the parameters by insertion order: alpha is 0 and
		// period is 1. Alpha defaults to 0.07 with range arguments 0.01, 100.0 and 0.001. Period
		// defaults to 58 with range arguments 1, 100 and 1.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_ALPHA, 0.07, new DoubleRange(0.01, 100.0, 0.001)));
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 58, new IntegerRange(1, 100, 1)));
		return list;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
		// The input is the chart's own closes output series, looked up under the same name.
		list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return list;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(2);
		// Insertion order fixes the indices: efcc is 0 and trigger is 1. Both are drawn as solid
		// lines.
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_EFCC, new SeriesColor[] {new SeriesColor(46, 139, 87)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_TRIGGER, new SeriesColor[] {new SeriesColor(205, 92, 92)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return list;
	}		
}
