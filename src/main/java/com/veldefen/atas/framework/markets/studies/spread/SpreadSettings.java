/*
 * Validates and holds the inputs of a spread study: one mode string and four series, a main pair
 * and a relative pair of timestamps and values. Both constructors end in the map-based one. It
 * reads the mode through SpreadProperty, looks up each series by key, and throws
 * IllegalArgumentException for the first one missing. The validated series are then gathered
 * twice: into a plain map under the same keys, and into a tracking map that holds the result of
 * passing each series to the inherited getStudySeries, skipping null results. getInputParameters
 * and getInputSeries build fresh maps from the fields on each call.
 */
package com.veldefen.atas.framework.markets.studies.spread;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleArrayTask;
import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.MultiStudyDataSettings;

public class SpreadSettings extends MultiStudyDataSettings {

    /**
     * Read from the "spreadMode" parameter; it is never null once the constructor returns.
     */
    private final String spreadMode;

    /**
     * The four source series are required. Each local field below is assigned straight from its
     * source field, so both refer to the same object.
     */
    private final DoubleSeries mainSeriesTimestamps;
    private final DoubleSeries localMainSeriesTimestamps;
    private final DoubleSeries mainSeriesValues;
    private final DoubleSeries localMainSeriesValues;
    private final DoubleSeries relativeSeriesTimestamps;
    private final DoubleSeries localRelativeSeriesTimestamps;
    private final DoubleSeries relativeSeriesValues;
    private final DoubleSeries localRelativeSeriesValues;
    
    /**
     * Built once in the constructor under the four input keys; each value is the same series as
     * the matching local field.
     */
    private final Map<String, DoubleSeries> localStudySeries;
    /**
     * Holds only the keys whose series getStudySeries turned into a non-null task, so it may have
     * fewer than four entries.
     */
    private final Map<String, DoubleArrayTask> trackingStudySeries;

    public SpreadSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        super(SpreadProperty.getInstance(), inputParameters, inputSeries);

        // The lookup goes through the study property. A null result, whether the key is absent or
        // mapped to null, is rejected before the cast.
        Object value = SpreadProperty.getInstance().getParameterValue("spreadMode",
                inputParameters, String.class);
        if (value == null) {
            throw new IllegalArgumentException("No value for paramer: spreadMode"
                    + " specified for study: " + SpreadProperty.getInstance().getStudyCode());
        }
        this.spreadMode = ((String) value);

        // Checks run in the order main timestamps, main values, relative timestamps, relative
        // values, so when several are missing the message names only the first.
        this.mainSeriesTimestamps = inputSeries.get("mainSeriesTimestamps");
        if (this.mainSeriesTimestamps == null) {
            throw new IllegalArgumentException("No series: " + "mainSeriesTimestamps"
                    + " specified for study: " + SpreadProperty.getInstance().getStudyCode());
        }
        this.localMainSeriesTimestamps = mainSeriesTimestamps;
        this.mainSeriesValues = inputSeries.get("mainSeriesValues");
        if (this.mainSeriesValues == null) {
            throw new IllegalArgumentException("No series: " + "mainSeriesValues"
                    + " specified for study: " + SpreadProperty.getInstance().getStudyCode());
        }
        this.localMainSeriesValues = mainSeriesValues;
        this.relativeSeriesTimestamps = inputSeries.get("relativeSeriesTimestamps");
        if (this.relativeSeriesTimestamps == null) {
            throw new IllegalArgumentException("No series: " + "relativeSeriesTimestamps"
                    + " specified for study: " + SpreadProperty.getInstance().getStudyCode());
        }
        this.localRelativeSeriesTimestamps = relativeSeriesTimestamps;
        this.relativeSeriesValues = inputSeries.get("relativeSeriesValues");
        if (this.relativeSeriesValues == null) {
            throw new IllegalArgumentException("No series: " + "relativeSeriesValues"
                    + " specified for study: " + SpreadProperty.getInstance().getStudyCode());
        }
        this.localRelativeSeriesValues = relativeSeriesValues;

        // Both maps are built only after all four checks pass, so neither receives a null series
        // from the input.
        localStudySeries = buildLocalStudySeries(localMainSeriesTimestamps, localMainSeriesValues,
                localRelativeSeriesTimestamps, localRelativeSeriesValues);
        trackingStudySeries = buildTrackingStudySeries(getStudySeries(localMainSeriesTimestamps),
                getStudySeries(localMainSeriesValues), getStudySeries(localRelativeSeriesTimestamps),
                getStudySeries(localRelativeSeriesValues));
    }

    public SpreadSettings(String spreadMode, DoubleSeries mainSeriesTimestamps, DoubleSeries mainSeriesValues,
            DoubleSeries relativeSeriesTmestamps, DoubleSeries relativeSeriesValues) {
        // Wraps the arguments in maps so the same validation runs; a null argument becomes a null
        // map entry and fails its check.
        this(buildInputParameters(spreadMode), buildInputSeries(mainSeriesTimestamps, mainSeriesValues,
                relativeSeriesTmestamps, relativeSeriesValues));
    }

    private static final Map<String, Object> buildInputParameters(String spreadMode) {
        Map<String, Object> inputParameters = new HashMap<String, Object>();
        inputParameters.put("spreadMode", spreadMode);
        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries mainSeriesTimestamps,
            DoubleSeries mainSeriesValues, DoubleSeries relativeSeriesTimestamps, DoubleSeries relativeSeriesValues) {
        Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put("mainSeriesTimestamps", mainSeriesTimestamps);
        inputSeries.put("mainSeriesValues", mainSeriesValues);
        inputSeries.put("relativeSeriesTimestamps", relativeSeriesTimestamps);
        inputSeries.put("relativeSeriesValues", relativeSeriesValues);
        return inputSeries;
    }

    private static final Map<String, DoubleSeries> buildLocalStudySeries(DoubleSeries localMainSeriesTimestamps,
            DoubleSeries localMainSeriesValues, DoubleSeries localRelativeSeriesTimestamps,
            DoubleSeries localRelativeSeriesValues) {
        Map<String, DoubleSeries> localStudySeries = new HashMap<String, DoubleSeries>();
        localStudySeries.put("mainSeriesTimestamps", localMainSeriesTimestamps);
        localStudySeries.put("mainSeriesValues", localMainSeriesValues);
        localStudySeries.put("relativeSeriesTimestamps", localRelativeSeriesTimestamps);
        localStudySeries.put("relativeSeriesValues", localRelativeSeriesValues);
        return localStudySeries;
    }

    /**
     * A null task is left out rather than stored, so a caller should test for a key before using
     * its value.
     */
    private static final Map<String, DoubleArrayTask> buildTrackingStudySeries(DoubleArrayTask localMainSeriesTimestamps,
            DoubleArrayTask localMainSeriesValues, DoubleArrayTask localRelativeSeriesTimestamps,
            DoubleArrayTask localRelativeSeriesValues) {
        Map<String, DoubleArrayTask> trackingStudySeries = new HashMap<String, DoubleArrayTask>();
        if (localMainSeriesTimestamps != null) {
            trackingStudySeries.put("mainSeriesTimestamps", localMainSeriesTimestamps);
        }
        if (localMainSeriesValues != null) {
            trackingStudySeries.put("mainSeriesValues", localMainSeriesValues);
        }
        if (localRelativeSeriesTimestamps != null) {
            trackingStudySeries.put("relativeSeriesTimestamps", localRelativeSeriesTimestamps);
        }
        if (localRelativeSeriesValues != null) {
            trackingStudySeries.put("relativeSeriesValues", localRelativeSeriesValues);
        }
        return trackingStudySeries;
    }

    /**
     * Builds a new object on every call; nothing is cached here.
     */
    public static final SpreadSettings getInstance(Map<String, Object> inputParameters,
            Map<String, DoubleSeries> inputSeries) {
        return new SpreadSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Returns a new one-entry map on each call, so changes to it do not reach this object.
        return buildInputParameters(spreadMode);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // Returns a new map on each call, but the series in it are the objects this instance
        // holds.
        return buildInputSeries(mainSeriesTimestamps, mainSeriesValues, relativeSeriesTimestamps, relativeSeriesValues);
    }

    public DoubleSeries getLocalSourceMainSeriesTimestamps() {
        return localMainSeriesTimestamps;
    }

    public DoubleSeries getLocalSourceMainSeriesValues() {
        return localMainSeriesValues;
    }

    public DoubleSeries getLocalSourceRelativeSeriesTimestamps() {
        return localRelativeSeriesTimestamps;
    }

    public DoubleSeries getLocalSourceRelativeSeriesValues() {
        return localRelativeSeriesValues;
    }

    public Map<String, Duplicable> getLocalStudySeries() {
        return null;
    }

    @Override
    public int getRequiredPeriod() {
        // The length of the main timestamps series, read at call time, so it follows that series
        // as it grows.
        return mainSeriesTimestamps.length();
    }

    public DoubleSeries getSourceMainSeriesTimestamps() {
        return mainSeriesTimestamps;
    }

    public DoubleSeries getSourceMainSeriesValues() {
        return mainSeriesValues;
    }

    @Override
    public int getSourceMinimumPoints() {
        // A fixed minimum of one source point, whatever the mode.
        return 1;
    }

    public DoubleSeries getSourceRelativeSeriesTimestamps() {
        return relativeSeriesTimestamps;
    }

    public DoubleSeries getSourceRelativeSeriesValues() {
        return relativeSeriesValues;
    }

    public String getSpreadMode() {
        return spreadMode;
    }

    @Override
    public Map<String, DoubleArrayTask> getTrackingStudySeries() {
        return trackingStudySeries;
    }
}
