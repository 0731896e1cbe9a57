/*
 * Holds and validates the inputs of one ASI study: a double limit move plus open, high, low and
 * close source series. The map-based constructor, which the typed constructor also ends in, passes
 * the maps to StudyDataSettings. It then reads each entry by the codes in AsiProperty, throwing
 * IllegalArgumentException for the first one missing. The getters rebuild their maps from the
 * fields on each call, and the minimum point count comes from StudyAlgorithm.ASI.
 */
package com.veldefen.atas.framework.markets.studies.asi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class AsiSettings extends StudyDataSettings {
    
    
    //-- <IMPORTANT PROPERTIES> -----------------------------------------------
    private final double limitMove;
    /**
     * The four source series are kept as the references found in the inputs map; Asi reads them
     * through the getters on every rebuild and update.
     */
    private final DoubleSeries sourceOpens;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;
    //-- </IMPORTANT PROPERTIES> ----------------------------------------------
    
    
    
    
    //-- <CONSTRUCTORS> -------------------------------------------------------
    public AsiSettings(final Map<String, Object> params, final Map<String, DoubleSeries> inputs) {
        super(AsiProperty.getInstance(), params, inputs);
        // Requested as Double, which is what the typed constructor stores, because put autoboxes
        // the double.
        final Double tempLimitMove = AsiProperty.getInstance().getParameterValue(AsiProperty.INPUT_PARAMETER_LIMIT_MOVE, params, Double.class);
        // A null result aborts construction, naming the parameter and the study code.
        if (tempLimitMove == null) throw new IllegalArgumentException("No value for paramer: " + AsiProperty.INPUT_PARAMETER_LIMIT_MOVE + " specified for study: " + AsiProperty.getInstance().getStudyCode());
        this.limitMove = tempLimitMove;
        // Series are checked in the order opens, highs, lows, closes, so only the first missing
        // one is reported.
        this.sourceOpens   = inputs.get(AsiProperty.INPUT_SERIES_OPENS);    if (this.sourceOpens == null) throw new IllegalArgumentException("No series: " + AsiProperty.INPUT_SERIES_OPENS + " specified for study: " + AsiProperty.getInstance().getStudyCode());
        this.sourceHighs   = inputs.get(AsiProperty.INPUT_SERIES_HIGHS);    if (this.sourceHighs == null) throw new IllegalArgumentException("No series: " + AsiProperty.INPUT_SERIES_HIGHS + " specified for study: " + AsiProperty.getInstance().getStudyCode());
        this.sourceLows    = inputs.get(AsiProperty.INPUT_SERIES_LOWS);     if (this.sourceLows == null) throw new IllegalArgumentException("No series: " + AsiProperty.INPUT_SERIES_LOWS + " specified for study: " + AsiProperty.getInstance().getStudyCode());
        this.sourceCloses  = inputs.get(AsiProperty.INPUT_SERIES_CLOSES);   if (this.sourceCloses == null) throw new IllegalArgumentException("No series: " + AsiProperty.INPUT_SERIES_CLOSES + " specified for study: " + AsiProperty.getInstance().getStudyCode());
    }
    
    public AsiSettings(final double limitMove, final DoubleSeries opens, final DoubleSeries high, final DoubleSeries low, final DoubleSeries close) {
        // All checks happen in the delegated constructor; nulls passed here fail there.
        this(buildInputParameters(limitMove), buildInputSeries(opens, high, low, close));
    }
    //-- <CONSTRUCTORS> -------------------------------------------------------
    
    
    
    
    //-- <STATIC METHODS> -----------------------------------------------------
    private static final Map<String, Object> buildInputParameters(final double limitMove) {
        final Map<String, Object> ret = new HashMap<String, Object>();
        // Autoboxing stores a Double, which matches the Double.class lookup in the constructor.
        ret.put(AsiProperty.INPUT_PARAMETER_LIMIT_MOVE, limitMove);
        return ret;
    }
    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries opens, final DoubleSeries high, final DoubleSeries low, final DoubleSeries close) {
        final Map<String, DoubleSeries> ret = new HashMap<String, DoubleSeries>();
        ret.put(AsiProperty.INPUT_SERIES_OPENS, opens);
        ret.put(AsiProperty.INPUT_SERIES_HIGHS, high);
        ret.put(AsiProperty.INPUT_SERIES_LOWS, low);
        ret.put(AsiProperty.INPUT_SERIES_CLOSES, close);
        return ret;
    }
    public static final AsiSettings getInstance(final Map<String, Object> params, final Map<String, DoubleSeries> inputs) {
        // Returns a new object on every call.
        return new AsiSettings(params, inputs);
    }
    //-- <STATIC METHODS> -----------------------------------------------------
    
    
    
    
    //-- IMPLEMENTING STUDYDATASETTINGS ---------------------------------------
    @Override
    public final Map<String, Object> getInputParameters() {
        // Returns a fresh map on each call, so callers can change it without affecting these
        // settings.
        return buildInputParameters(this.limitMove);
    }
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // Rebuilt from the stored series under the same four codes the constructor reads.
        return buildInputSeries(this.sourceOpens, this.sourceHighs, this.sourceLows, this.sourceCloses);
    }
    //-- IMPLEMENTING STUDYDATASETTINGS ---------------------------------------
    
    
    
    
    //-- BUILDING STUDY DATA --------------------------------------------------
    @Override
    public int getSourceMinimumPoints() {
        // Delegates with the limit move; AsiAlgo's version returns 2 for any value.
        return StudyAlgorithm.ASI.getSourceMinimumPoints(this.limitMove);
    }
    //-- BUILDING STUDY DATA --------------------------------------------------
    
    
    
    
    //-- <SETTINGS ACCESSORS> -------------------------------------------------
    public final double getLimitMove() {
        // Asi reads this on each rebuild and update and passes it into every SI term.
        return this.limitMove;
    }
    public final DoubleSeries getSourceOpens() {
        return this.sourceOpens;
    }
    public final DoubleSeries getSourceHighs() {
        return this.sourceHighs;
    }
    public final DoubleSeries getSourceLows() {
        return this.sourceLows;
    }
    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }
    //-- </SETTINGS ACCESSORS> ------------------------------------------------
    
}
