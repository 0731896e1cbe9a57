/*
 * Describes the study's single period parameter, its four input series and its one drawn output
 * series, and exposes one shared description through getInstance. The lists are built by static
 * helpers and handed to the StudyProperty constructor once, when the holder class is first loaded.
 */
package com.veldefen.atas.framework.markets.studies.tmf;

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

public class TmfProperty extends StudyProperty {
	public static final String STUDY_CODE = StudyAlgorithm.TMF.getCode();
	
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_HIGHS  = "highs";
	public static final String INPUT_SERIES_LOWS   = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> parameterProperties = new ArrayList<StudyParameterProperty>(1);
		// The default also serves as the first IntegerRange argument, so changing it changes the
		// range as well.
		final Integer defaultPeriod = 10; 
		parameterProperties.add(new StudyParameterProperty(parameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, defaultPeriod, 
				new IntegerRange(defaultPeriod, 100, 1)));
		return parameterProperties;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> seriesProperties = new ArrayList<>(4);
		// Input series reuse the chart study's output series descriptions, so each name here must
		// match an output series code that ChartProperty defines.
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_VOLUMES));
		return seriesProperties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> seriesProperties = new ArrayList<StudySeriesProperty>(1);
		// The position argument is the list size before adding, 0 for this only output; Tmf looks
		// this description up by OUTPUT_SERIES_MAIN to create its main series.
		seriesProperties.add(new StudySeriesProperty(seriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(165, 42, 42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return seriesProperties;
	}
	
	private TmfProperty() {
		super(STUDY_CODE,
			buildInputParameters(),
			buildInputSeriesProperties(),
			buildOutputSeriesProperties());
	}
	
	/**
	 * The holder defers building the instance until getInstance first touches it, and JVM class
	 * initialization builds it once.
	 */
	public static class SingletonHolder {
		private static final TmfProperty INSTANCE = new TmfProperty();

		private SingletonHolder() {}
	}
	
	public static final TmfProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
