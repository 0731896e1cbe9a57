/*
 * Describes the LGF study to the framework: one double parameter "gama", one input series "closes"
 * and two drawn output series, "filter" and "fir". A lazily built singleton holds this
 * description, and settings and study classes read their keys from its constants.
 */
package com.veldefen.atas.framework.markets.studies.lgf;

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

/**
 * <p/>
 *         Laguerre Filter Study (LGF)
 */
public class LgfProperty extends StudyProperty {
	/**
	 * INSTANCE sits in a nested holder, so it is built on the first getInstance call. By then
	 * LgfProperty's own static fields, STUDY_CODE included, are already set for the constructor.
	 */
	public static class SingletonHolder {
		private static final LgfProperty INSTANCE = new LgfProperty();

		private SingletonHolder() {}
	}

	public final static String INPUT_PARAMETER_GAMA = "gama";
	public final static String INPUT_SERIES_CLOSES = "closes";
	public final static String OUTPUT_SERIES_FILTER = "filter";
	public final static String OUTPUT_SERIES_FIR = "fir";
	public final static String STUDY_CODE = StudyAlgorithm.LGF.getCode();

	private LgfProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	private final static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
		// The index argument is the current list size, 0 here. The default is 0.5, with
		// DoubleRange values 0.01, 100.0 and 0.001.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, LgfProperty.INPUT_PARAMETER_GAMA, 0.5d, new DoubleRange(0.01d, 100.0d, 0.001d)));
		return inputParameters;
	}

	private final static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
		// Reuses the chart study's "closes" output property, so this input key is the same one the
		// chart publishes.
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(LgfProperty.INPUT_SERIES_CLOSES));
		return inputSeries;
	}

	private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
		// Indices come from the list size, so filter gets 0 and fir gets 1; the list's initial
		// capacity of 1 simply grows.
		outputSeries.add(
				new StudySeriesProperty(outputSeries.size(), STUDY_CODE, LgfProperty.OUTPUT_SERIES_FILTER, new SeriesColor[]{SeriesColor.PRIMARY_LINE}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		outputSeries.add(
				new StudySeriesProperty(outputSeries.size(), STUDY_CODE, LgfProperty.OUTPUT_SERIES_FIR, new SeriesColor[]{SeriesColor.SECONDARY_LINE}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return outputSeries;
	}

	public final static LgfProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

}
