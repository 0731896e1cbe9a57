/*
 * Validated input for one LWMA study: the integer period and the closes series, taken from the
 * generic parameter and series maps. The map constructor throws IllegalArgumentException when
 * either entry is missing, so every instance has both. The convenience constructor and
 * getInputParameters or getInputSeries rebuild maps from the fields with the same keys, so
 * settings can be recreated from their own output. Lwma reads getPeriod and getSourceCloses on
 * each rebuild and update.
 */
package com.veldefen.atas.framework.markets.studies.lwma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class LwmaSettings extends StudyDataSettings
{
    
    private final int period;
    
    private final DoubleSeries sourceCloses;
    
    /**
     * @param parameters
     * @param series
     */
    public LwmaSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> series)
    {
        super(LwmaProperty.getInstance(), parameters, series);
        
        // Requested as an Integer, so the value must arrive in the map as an Integer; a missing
        // entry comes back as null and is rejected below.
        final Integer temp = LwmaProperty.getInstance().getParameterValue(LwmaProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
        
        if (temp == null)
        {
            throw new IllegalArgumentException("No value for paramer: " + LwmaProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
                    + LwmaProperty.getInstance().getStudyCode());
        }
        else
        {
            this.period = temp.intValue();
        }
        
        // A map lacking the "closes" entry fails here rather than inside the algorithm.
        this.sourceCloses = series.get(LwmaProperty.INPUT_SERIES_CLOSES);
        
        if (this.sourceCloses == null)
        {
            throw new IllegalArgumentException("No series: " + LwmaProperty.INPUT_SERIES_CLOSES + " specified for study: "
                    + LwmaProperty.getInstance().getStudyCode());
        }
        
    }
    
    /**
     * Builds both maps from the raw values, so this path is checked exactly like the map
     * constructor.
     */
    public LwmaSettings(final int period, final DoubleSeries closes)
    {
        this(buildInputParameters(period), buildInputSeries(closes));
    }
    
    
    private static final Map<String, Object> buildInputParameters(final int period)
    {
        final Map<String, Object> map = new HashMap<String, Object>();
        
        // The int is autoboxed to an Integer, which matches the Integer.class lookup in the map
        // constructor.
        map.put(LwmaProperty.INPUT_PARAMETER_PERIOD, period);
        
        return map;
    }
    
    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes)
    {
        final Map<String, DoubleSeries> map = new HashMap<String, DoubleSeries>();
        
        map.put(LwmaProperty.INPUT_SERIES_CLOSES, closes);
        
        return map;
    }
    
    /**
     * @param parameters
     * @param series
     * @return
     */
    public static final LwmaSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series)
    {
        return new LwmaSettings(parameters, series);
    }
    
    /**
     * @see StudyDataSettings#getInputParameters()
     */
    @Override
    public final Map<String, Object> getInputParameters()
    {
        // A fresh map on each call, so a caller's edits never change the stored period.
        return buildInputParameters(this.period);
    }
    
    /**
     * @see StudyDataSettings#getInputSeries()
     */
    @Override
    public final Map<String, DoubleSeries> getInputSeries()
    {
        return buildInputSeries(this.sourceCloses);
    }
    
    /**
     * Overrides a getter declared by the base settings class, so generic code can read the period
     * without casting.
     */
    @Override
    public final int getPeriod()
    {
        return this.period;
    }
    
    public final DoubleSeries getSourceCloses()
    {
        return this.sourceCloses;
    }
    
    @Override
    public int getSourceMinimumPoints()
    {
        // The algorithm reports the period itself as the minimum, e.g. 8 points for the default
        // period.
        return StudyAlgorithm.LWMA.getSourceMinimumPoints(this.period);
    }
    
    
}
