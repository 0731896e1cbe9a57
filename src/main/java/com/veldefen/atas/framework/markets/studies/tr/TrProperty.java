/*
 * Describes a study that takes no parameters, three input series and one drawn output series. One
 * shared description is exposed through getInstance and is built when the holder class first
 * loads.
 */
package com.veldefen.atas.framework.markets.studies.tr;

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

public class TrProperty extends StudyProperty {
	public static final String STUDY_CODE = StudyAlgorithm.TR.getCode();
	
	public static final String INPUT_SERIES_HIGHS  = "highs";
	public static final String INPUT_SERIES_LOWS   = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		// An empty list, since the study has no tunable input; TrSettings also passes an empty
		// parameter map.
		return new ArrayList<StudyParameterProperty>(0);
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> seriesProperties = new ArrayList<>(3);
		// Each input reuses a ChartProperty output series description, so these names must match
		// codes that ChartProperty defines.
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return seriesProperties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> seriesProperties = new ArrayList<StudySeriesProperty>(1);
		// Position 0 comes from the empty list's size; Tr looks this description up by
		// OUTPUT_SERIES_MAIN to create its main series.
		seriesProperties.add(new StudySeriesProperty(seriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(165, 42, 42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return seriesProperties;
	}
	
	private TrProperty() {
		super(STUDY_CODE,
			buildInputParameters(),
			buildInputSeriesProperties(),
			buildOutputSeriesProperties());
	}
	
	public static class SingletonHolder {
		private static final TrProperty INSTANCE = new TrProperty();

		private SingletonHolder() {}
	}
	
	public static final TrProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
