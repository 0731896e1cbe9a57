/*
 * Describes the volume index study once per process: its code, no input parameters, closes and
 * volumes inputs taken from the chart's output descriptions, and one solid-line output called
 * main. The singleton is created through the holder class on the first getInstance call. The key
 * constants are shared with the settings and the study data, so renaming a key means changing
 * every use.
 */
package com.veldefen.atas.framework.markets.studies.pvi;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class PviProperty extends StudyProperty {
	/**
	 * Taken from StudyAlgorithm.PVI so the property and the algorithm report one code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.PVI.getCode();
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	public static class SingletonHolder {
		private static final PviProperty INSTANCE = new PviProperty();

		private SingletonHolder() {}
	}
	
	private PviProperty(){
		// Unlike the price channel property, this passes no fifth constructor argument.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
	
	public static final PviProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		// The study takes no parameters, so the list stays empty.
		return new ArrayList<StudyParameterProperty>(0);
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
		// Literal names must match INPUT_SERIES_CLOSES and INPUT_SERIES_VOLUMES, the keys the
		// settings use.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty("volumes"));
		return properties;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		// The single output gets index 0 and a green solid line.
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return properties;
	}
}
