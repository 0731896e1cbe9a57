/*
 * Holds the three integer parameters and the closes series for one study instance; they are
 * checked at construction and never change afterwards. The map constructor reads sf1, sf2, sf3 and
 * then the series, throwing IllegalArgumentException at the first one missing. The int constructor
 * wraps its values into maps and goes through the map constructor. getInputParameters and
 * getInputSeries rebuild new maps from the fields, so passing them back to the map constructor
 * gives the same values.
 */
package com.veldefen.atas.framework.markets.studies.ian;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class IanSettings extends StudyDataSettings {
    public IanSettings(
        final Map<String, Object> params,
        final Map<String, DoubleSeries> series) {
        // This runs before any check, so the superclass sees the maps even when a later check
        // throws.
        super(IanProperty.getInstance(), params, series);
        
        // No ordering between sf1 and sf2 is checked; either may be larger, since the algorithm
        // uses max(sf1, sf2).
        final Integer paramName_sf1 = IanProperty.getInstance().getParameterValue(IanProperty.INPUT_PARAMETER_SF1, params, Integer.class);
        if (paramName_sf1 == null) {
            throw new IllegalArgumentException("No value for paramer: " + IanProperty.INPUT_PARAMETER_SF1 + " specified for study: " + IanProperty.getInstance().getStudyCode());
        }
        this.sf1 = paramName_sf1;
        
        final Integer paramName_sf2 = IanProperty.getInstance().getParameterValue(IanProperty.INPUT_PARAMETER_SF2, params, Integer.class);
        if (paramName_sf2 == null) {
            throw new IllegalArgumentException("No value for paramer: " + IanProperty.INPUT_PARAMETER_SF2 + " specified for study: " + IanProperty.getInstance().getStudyCode());
        }
        this.sf2 = paramName_sf2;
        
        final Integer paramName_sf3 = IanProperty.getInstance().getParameterValue(IanProperty.INPUT_PARAMETER_SF3, params, Integer.class);
        if (paramName_sf3 == null) {
            throw new IllegalArgumentException("No value for paramer: " + IanProperty.INPUT_PARAMETER_SF3 + " specified for study: " + IanProperty.getInstance().getStudyCode());
        }
        this.sf3 = paramName_sf3;
        
        final DoubleSeries inputName_closes = series.get(IanProperty.INPUT_SERIES_CLOSES);
        if (inputName_closes == null) {
            throw new IllegalArgumentException("No series: " + IanProperty.INPUT_SERIES_CLOSES + " specified for study: " + IanProperty.getInstance().getStudyCode());
        }
        this.sourceCloses = inputName_closes;
    }
    public IanSettings(
        final int sf1In,
        final int sf2In,
        final int sf3In,
        final DoubleSeries inputSeriesIn) {
        // The arguments map positionally to sf1, sf2 and sf3 before the map constructor checks
        // that each is present.
        this(buildInputParameters(sf1In, sf2In, sf3In), buildInputSeries(inputSeriesIn));
    }
    
    private static final Map<String, Object> buildInputParameters(
        final int sf1,
        final int sf2,
        final int sf3) {
        final Map<String, Object> tmp = new HashMap<String, Object>();
        tmp.put(IanProperty.INPUT_PARAMETER_SF1, sf1);
        tmp.put(IanProperty.INPUT_PARAMETER_SF2, sf2);
        tmp.put(IanProperty.INPUT_PARAMETER_SF3, sf3);
        return tmp;
    }
    private static final Map<String, DoubleSeries> buildInputSeries(
        final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> tmp = new HashMap<String, DoubleSeries>();
        tmp.put(IanProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return tmp;
    }
    
    /**
     * Returns a new object on each call; nothing is cached here.
     */
    public static final IanSettings getInstance(
        final Map<String, Object> params,
        final Map<String, DoubleSeries> series) {
        return new IanSettings(params, series);
    }
    
    @Override
    public final Map<String, Object> getInputParameters() {
        // Returns a fresh map on each call, so changes to it do not reach the fields.
        return buildInputParameters(sf1, sf2, sf3);
    }
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }
    
    //params:
    private final int sf1;
    private final int sf2;
    private final int sf3;
    
    //series:
    private final DoubleSeries sourceCloses;
    
    public final int getSf1() {
        return sf1;
    }
    
    public final int getSf2() {
        return sf2;
    }
    
    public final int getSf3() {
        return sf3;
    }
    
    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }
    
    @Override
    public int getSourceMinimumPoints() {
        // Reports max(sf1, sf2) + sf3 - 1, the count at which IanAlgo starts the signal and
        // histogram, rather than the smaller getRequiredPoints count that the oscillator alone
        // needs. The defaults 4, 17, 21 give 37 against 17.
        return StudyAlgorithm.IAN.getSourceMinimumPoints(
            sf1, sf2, sf3);
    }
}
