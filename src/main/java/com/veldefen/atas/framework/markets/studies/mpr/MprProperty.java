/*
 * Describes the MPR study: no input parameters, two input series taken from the chart's highs and
 * lows outputs, and one solid-line output series named main. A single shared instance is created
 * lazily through the holder class and reached through getInstance.
 */
package com.veldefen.atas.framework.markets.studies.mpr;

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

public class MprProperty extends StudyProperty {
  
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String OUTPUT_SERIES_MAIN = "main";
    public static final String STUDY_CODE = StudyAlgorithm.MPR.getCode();
    
    /**
     * Holder-class idiom: INSTANCE is built only when the holder class is first initialized, which
     * the JVM does once and thread-safely.
     */
    public static class SingletonHolder {
    	private static final MprProperty INSTANCE = new MprProperty(null);

    	private SingletonHolder() {}
    }

    /**
     * The argument is ignored; every instance is built from the same fixed lists.
     */
    public MprProperty(MprProperty property) {
        this();
    }
  
    private MprProperty() {
        super(
                STUDY_CODE, 
                buildInputParameters(), 
                buildInputSeriesProperties(), 
                buildOutputSeriesProperties(),
                true);
    }
  
    private static List<StudyParameterProperty> buildInputParameters() {
        return new ArrayList<StudyParameterProperty>(0);
    }
  
    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
        // The input series descriptors are reused from the chart study's outputs, so these names
        // have to exist among that study's output series.
        properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
        return properties;
    }
  
    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
        // properties.size() is 0 here, so main becomes the first output with index 0; Mpr looks it
        // up through OUTPUT_SERIES_MAIN.
        properties.add(
                new StudySeriesProperty(properties.size(),
                                        MprProperty.STUDY_CODE,
                                        OUTPUT_SERIES_MAIN,
                                        new SeriesColor[] { new SeriesColor(255, 140, 0) },
                                        DrawType.DRAW_LINE,
                                        DrawStyle.STYLE_SOLID));
        return properties;
    }
    
    public static final MprProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
