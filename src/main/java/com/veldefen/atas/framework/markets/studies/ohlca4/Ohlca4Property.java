/*
 * Describes the OHLC/4 study to the framework: a code taken from StudyAlgorithm.OHLCA4, an empty
 * parameter list, four input series borrowed from ChartProperty's output series, and one output
 * series. One shared instance is reached through getInstance, since the constructor is private.
 */
package com.veldefen.atas.framework.markets.studies.ohlca4;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class Ohlca4Property extends StudyProperty {
	
	/**
	 * Each input name must also be an output series name in ChartProperty, because
	 * buildInputSeriesProperties looks them up there. Ohlca4Settings reads its series map with the
	 * same keys.
	 */
	public static final String INPUT_SERIES_CLOSES = "closes";
	
	public static final String INPUT_SERIES_HIGHS = "highs";
	
	public static final String INPUT_SERIES_LOWS = "lows";
	
	public static final String INPUT_SERIES_OPENS = "opens";
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	public static final String STUDY_CODE = StudyAlgorithm.OHLCA4.getCode();
	
	private Ohlca4Property() {
		
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(),
				buildOutputSeriesProperties(), true);
	}
	
	private static List<StudyParameterProperty> buildInputParameters() {
		
		return new ArrayList<StudyParameterProperty>(0);
	}
	
	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		
		// Inputs are listed in the order opens, highs, lows, closes.
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(4);
		
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_OPENS));
		
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		
		return properties;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		
		// properties.size() is 0 at this point, so the only output takes index 0; it is drawn as a
		// solid line in one fixed colour.
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN,
				new SeriesColor[] {new SeriesColor(165, 42, 42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		
		return properties;
	}
	
	public static final Ohlca4Property getInstance() {
		
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * The holder class defers building the instance until getInstance first runs. Java class
	 * initialisation makes that build happen once, even across threads, after STUDY_CODE is
	 * already set.
	 */
	public static class SingletonHolder {
		
		private static final Ohlca4Property INSTANCE = new Ohlca4Property();
		
		private SingletonHolder() {}
	}
}
