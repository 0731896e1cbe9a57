/*
 * Holds one CFO configuration: maPeriod, regrPeriod and the closes series, validated in the
 * constructor and final afterwards. It can be built from the generic parameter and source maps, or
 * from plain values that are first packed into such maps, so both paths go through the same
 * checks. The map getters rebuild fresh maps from the fields on every call.
 */
package com.veldefen.atas.framework.markets.studies.cfo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class CfoSettings extends StudyDataSettings {

    private final int maPeriod;
    private final int regrPeriod;
    private final DoubleSeries sourceCloses;

    public CfoSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> sources) {
        // super receives the raw maps before any check runs. A null result for either parameter,
        // or a null closes entry, then ends construction with IllegalArgumentException.
        super(CfoProperty.getInstance(), inputParameters, sources);
        Integer tempInt = CfoProperty.getInstance().getParameterValue(CfoProperty.INPUT_PARAMETER_MA_PERIOD,
                inputParameters, Integer.class);
        if (tempInt != null) {
            this.maPeriod = tempInt;
        } else {
            throw new IllegalArgumentException("No value for paramer: " + CfoProperty.INPUT_PARAMETER_MA_PERIOD
                    + " specified for study: " + CfoProperty.getInstance().getStudyCode());
        }

        tempInt = CfoProperty.getInstance().getParameterValue(CfoProperty.INPUT_PARAMETER_REGR_PERIOD, inputParameters,
                Integer.class);
        if (tempInt != null) {
            this.regrPeriod = tempInt;
        } else {
            throw new IllegalArgumentException("No value for paramer: " + CfoProperty.INPUT_PARAMETER_REGR_PERIOD
                    + " specified for study: " + CfoProperty.getInstance().getStudyCode());
        }

        this.sourceCloses = sources.get(CfoProperty.INPUT_SERIES_CLOSES);

        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + CfoProperty.INPUT_SERIES_CLOSES
                    + " specified for study: " + CfoProperty.getInstance().getStudyCode());
        }
    }

    public CfoSettings(int maPeriod, int regrPeriod, DoubleSeries sourceCloses) {
        this(buildInputParameters(maPeriod, regrPeriod), buildInputSeries(sourceCloses));
    }

    /**
     * Keys must be the names CfoProperty declares, because the constructor reads them back through
     * getParameterValue.
     */
    private static final Map<String, Object> buildInputParameters(final int maPeriod, final int regrPeriod) {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();
        inputParameters.put(CfoProperty.INPUT_PARAMETER_MA_PERIOD, maPeriod);
        inputParameters.put(CfoProperty.INPUT_PARAMETER_REGR_PERIOD, regrPeriod);
        return inputParameters;

    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(CfoProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return inputSeries;

    }

    /**
     * Creates a new object on every call and does no caching of its own.
     */
    public final static CfoSettings getInstance(final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> sources) {
        return new CfoSettings(inputParameters, sources);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Returns a new map each time, so a caller that changes it does not affect these settings.
        return buildInputParameters(this.maPeriod, this.regrPeriod);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceCloses);
    }

    /**
     * @return the maPeriod
     */
    public final int getMaPeriod() {
        return this.maPeriod;
    }

    /**
     * @return the regrPeriod
     */
    public final int getRegrPeriod() {
        return this.regrPeriod;
    }

    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // With the default parameters this is 1 + 14 = 15 source points.
        return StudyAlgorithm.CFO.getSourceMinimumPoints(this.maPeriod, this.regrPeriod);
    }
}
