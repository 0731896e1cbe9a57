/*
 * Validated input for one LRSI study: the gama value and the closes series, taken from the generic
 * parameter and series maps that the framework passes. The map constructor throws
 * IllegalArgumentException if either entry is missing, so a built instance always has both. The
 * convenience constructor and getInputParameters or getInputSeries rebuild those maps from the
 * fields with the same keys, so the maps round-trip. Lrsi reads getGama and getSourceCloses on
 * every rebuild and update.
 */
package com.veldefen.atas.framework.markets.studies.lrsi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class LrsiSettings extends StudyDataSettings
{
    
    private final double gama;
    
    private final DoubleSeries sourceClose;
    
    /**
     * @param parameters
     * @param series
     */
    public LrsiSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> series)
    {
        super(LrsiProperty.getInstance(), parameters, series);
        
        // The value is looked up by key through the property singleton and requested as a Double;
        // a missing entry comes back as null.
        final Double temp = LrsiProperty.getInstance().getParameterValue(LrsiProperty.INPUT_PARAMETER_GAMA, parameters, Double.class);
        
        // Rejects the settings at construction, so every later compute call has a gama to use.
        if (temp == null)
        {
            throw new IllegalArgumentException("No value for paramer: " + LrsiProperty.INPUT_PARAMETER_GAMA + " specified for study: "
                    + LrsiProperty.getInstance().getStudyCode());
        }
        else
        {
            this.gama = temp.doubleValue();
        }
        
        // The closes series is required too; a map with no "closes" entry fails here rather than
        // inside the algorithm.
        this.sourceClose = series.get(LrsiProperty.INPUT_SERIES_CLOSES);
        
        if (this.sourceClose == null)
        {
            throw new IllegalArgumentException("No series: " + LrsiProperty.INPUT_SERIES_CLOSES + " specified for study: "
                    + LrsiProperty.getInstance().getStudyCode());
        }
        
    }
    
    
    /**
     * Wraps the two raw values into maps and runs the same validation as the map constructor; a
     * null closes series still throws.
     */
    public LrsiSettings(final double gama, final DoubleSeries closes)
    {
        this(buildInputParameters(gama), buildInputSeries(closes));
    }
    
    
    private static final Map<String, Object> buildInputParameters(final double gama)
    {
        final Map<String, Object> map = new HashMap<String, Object>();
        
        map.put(LrsiProperty.INPUT_PARAMETER_GAMA, Double.valueOf(gama));
        
        return map;
    }
    
    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes)
    {
        final Map<String, DoubleSeries> map = new HashMap<String, DoubleSeries>();
        
        map.put(LrsiProperty.INPUT_SERIES_CLOSES, closes);
        
        return map;
    }
    
    /**
     * @param parameters
     * @param series
     * @return
     */
    public static final LrsiSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series)
    {
        return new LrsiSettings(parameters, series);
    }
    
    public final double getGama()
    {
        return this.gama;
    }
    
    /**
     * @see StudyDataSettings#getInputParameters()
     */
    @Override
    public final Map<String, Object> getInputParameters()
    {
        // A new map is built on each call from the stored field, so changes a caller makes to it
        // do not reach the settings.
        return buildInputParameters(this.gama);
    }
    
    /**
     * @see StudyDataSettings#getInputSeries()
     */
    @Override
    public final Map<String, DoubleSeries> getInputSeries()
    {
        return buildInputSeries(this.sourceClose);
    }
    
    public final DoubleSeries getSourceCloses()
    {
        return this.sourceClose;
    }
    
    /**
     * @see StudyDataSettings#getSourceMinimumPoints()
     */
    @Override
    public int getSourceMinimumPoints()
    {
        // Delegates to the algorithm, which currently answers 1 for any gama.
        return StudyAlgorithm.LRSI.getSourceMinimumPoints(this.gama);
    }

    
}
