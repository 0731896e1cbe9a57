package com.veldefen.atas.framework.markets.studies.tgma;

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

/**
 * Properties of the TGMA study: a moving average of the closes built from simple
 * moving averages over a period and a sampling period. The default period is 220 data points.
 */
public class TgmaProperty extends StudyProperty {
	
    /**
     * The study code is taken from the algorithm, so properties, settings and algorithm share one
     * code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.TGMA.getCode();
    
    /**
     * Closes input series code
     */
    public static final String INPUT_SERIES_CLOSES = "closes";
    
    /**
     * Period of the TGMA
     */
    public static final String INPUT_PARAMETER_PERIOD = "period";
    
    /**
     * The sampling period of the TGMA
     */
    public static final String INPUT_PARAMETER_SAMPLING_PERIOD = "samplingPeriod";
	
    /**
     * Main output series code
     */
    public static final String OUTPUT_SERIES_MAIN = "main";

	
	
	/**
     * Constructs a new TgmaProperty
     */
    private TgmaProperty() {
        // The property lists are built once, when the singleton is created.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }
    
    
    private static final List<StudyParameterProperty> buildInputParameters(){
        List<StudyParameterProperty> ret = new ArrayList<StudyParameterProperty>(2); 
        // Index 0. Period defaults to 220, range 10 to 999, step 1.
        ret.add(new StudyParameterProperty(ret.size(),STUDY_CODE, INPUT_PARAMETER_PERIOD, 220, new IntegerRange(10, 999, 1)));
        // Index 1. The lower bound of 10 keeps period / samplingPeriod below the period, so the
        // denominator of the factor in TgmaAlgo stays positive.
        ret.add(new StudyParameterProperty(ret.size(),STUDY_CODE, INPUT_PARAMETER_SAMPLING_PERIOD, 50, new IntegerRange(10, 100, 1)));
        return ret;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties(){
        List<StudySeriesProperty> ret = new ArrayList<StudySeriesProperty>(3); 
        // The chart's own closes property is reused, so the input is matched to the chart's closes
        // output.
        ret.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES)); 
        return ret;
    }
    
    private static final List<StudySeriesProperty> buildOutputSeriesProperties(){
        List<StudySeriesProperty> ret = new ArrayList<StudySeriesProperty>(1); 
        ret.add(new StudySeriesProperty(ret.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(0xa5,0x2a,0x2a)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return ret;
    }

    
    /**
     * Returns the property instance for the TgmaProperty study
     * @return the property instance for the TgmaProperty study
     */
    public final static TgmaProperty getInstance(){
        // The holder class is initialized on first access, so the singleton is created lazily and
        // once.
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Only INSTANCE lives here, so loading TgmaProperty alone does not build the property lists.
     */
    public static class SingletonHolder{
        private static final TgmaProperty INSTANCE = new TgmaProperty();

        private SingletonHolder() {}
    }

	
}// CLASS END
