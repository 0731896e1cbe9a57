/*
 * Builds the chart study's settings straight from a ChartData: provider name, symbol and time
 * scale become its input parameters, it has no input series, and it needs one source point.
 */
package com.veldefen.atas.framework.markets.studies.chart;

import com.veldefen.atas.framework.markets.ChartData;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;

public class ChartSettings extends StudyDataSettings {

    public ChartSettings(final ChartData chartData) {
        super(chartData, ChartProperty.getInstance(), buildInputParameters(chartData));
    }

    private static final Map<String, Object> buildInputParameters(final ChartData chartData) {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();

        inputParameters.put(ChartProperty.INPUT_PRAMETER_PROVIDER, chartData.getSourceName());
        inputParameters.put(ChartProperty.INPUT_PRAMETER_SYMBOL, chartData.getSymbol());
        inputParameters.put(ChartProperty.INPUT_PRAMETER_TIME_SCALE, chartData.getTimeScale());

        return inputParameters;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Rebuilt from getChartData() on each call, so the map reflects ChartData's current values
        // rather than a copy taken at construction.
        return ChartSettings.buildInputParameters(getChartData());
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return new HashMap<String, DoubleSeries>();
    }

    @Override
    public int getSourceMinimumPoints() {
        return 1;
    }
}
