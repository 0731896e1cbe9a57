/*
 * Describes the open interest study. It has a code from StudyAlgorithm.OI and no parameters. Its
 * one input is ChartProperty's "openInterests" output series, and its one "main" output is drawn
 * as a solid line in the default line colour. getInstance returns a shared, lazily built instance,
 * though the public constructor also allows separate ones.
 */
package com.veldefen.atas.framework.markets.studies.oi;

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

/** Open Interest. */
public class OiProperty extends StudyProperty {
	
	public static final String INPUT_SERIES_OPEN_INTERESTS = "openInterests";
	
	/**
	 * The series is registered under the value "main", the same output name the OHLC/4 study uses.
	 */
	public static final String OUTPUT_SERIES_OPEN_INTEREST = "main";
	
	public static final String STUDY_CODE = StudyAlgorithm.OI.getCode();
	
	public OiProperty() {
		
		super(STUDY_CODE, buildParametersProperties(), buildInputSeriesProperties(),
				buidlOutputSeriesProperties());
	}
	
	private static List<StudySeriesProperty> buidlOutputSeriesProperties() {
		
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>();
		
		// The list is empty when this runs, so the output takes index 0.
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE,
				OUTPUT_SERIES_OPEN_INTEREST, new SeriesColor[] {SeriesColor.DEFAULT_LINE_COLOR},
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		
		return properties;
	}
	
	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_OPEN_INTERESTS));
		
		return properties;
	}
	
	private static List<StudyParameterProperty> buildParametersProperties() {
		
		return new ArrayList<StudyParameterProperty>(0);
	}
	
	public static final OiProperty getInstance() {
		
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Once-only, lazy construction rests on Java's class initialisation of this holder.
	 */
	public static class SingletonHolder {
		
		private static final OiProperty INSTANCE = new OiProperty();
		
		private SingletonHolder() {}
	}
}
