package com.veldefen.atas.framework.markets.studies.tema;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.DoubleRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

/**
 * Properties of the Triple Exponential Moving Average (TEMA) study.<br>
 * <br>
 * The formula of TEMA is built from a single, double and triple exponential moving average, as follows:<br>
 * <br>
 * EMA(p)[price] = an EMA indicator with period p applied to the price input.<br>
 * <br>
 * TEMA(p) = 3*EMA(p)[PRICE] - 3*EMA(p)(EMA(p)[PRICE]) + EMA(p)(EMA(p)(EMA(p)[PRICE])).
 */
public class TemaProperty extends StudyProperty {
	
    /**
     * The study code is taken from the algorithm, so properties, settings and algorithm share one
     * code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.TEMA.getCode();
    
    /**
     * Closes input series code
     */
    public static final String INPUT_SERIES_CLOSES = "closes";
    
    /**
     * Period of the TEMA
     */
    public static final String INPUT_PARAMETER_PERIOD = "period";
    
    public static final String INPUT_PARAMETER_SMOOTH_FACTOR = "smoothFactor";
    
    /**
     * Main output series code
     */
    public static final String OUTPUT_SERIES_MAIN = "main";

	
	
	/**
     * Constructs a new TemaProperty
     */
    private TemaProperty() {
        // The property lists are built once, when the singleton is created.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }
    
    
    private static final List<StudyParameterProperty> buildInputParameters(){
        List<StudyParameterProperty> ret = new ArrayList<StudyParameterProperty>(2);
        // The parameter index comes from ret.size(), so period is index 0 and the smoothing factor
        // index 1; reordering these lines changes the indices. Period defaults to 10, range 1 to
        // 100, step 1.
        ret.add(new StudyParameterProperty(ret.size(),STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(Integer.valueOf(1), 100, 1)));
        // Defaults to 0.2, range 0.001 to 100, step 0.001.
        ret.add(new StudyParameterProperty(ret.size(),STUDY_CODE, INPUT_PARAMETER_SMOOTH_FACTOR, 0.2, new DoubleRange(Double.valueOf(0.001), 100.0, 0.001)));
        return ret;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties(){
        List<StudySeriesProperty> ret = new ArrayList<StudySeriesProperty>(1);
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
     * Returns the property instance for the TemaProperty study
     * @return the property instance for the TemaProperty study
     */
    public final static TemaProperty getInstance(){
        // The holder class is initialized on first access, so the singleton is created lazily and
        // once.
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Only INSTANCE lives here, so loading TemaProperty alone does not build the property lists.
     */
    public static class SingletonHolder{
        private static final TemaProperty INSTANCE = new TemaProperty();

        private SingletonHolder() {}
    }

	
}// CLASS END
