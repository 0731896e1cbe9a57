package unnamed;

import java.util.List;

/**
 * Filtered studies to add to a chart once it is ready: MultiChartTask stores one in the chart's SeriesEncoder while
 * the session is live, and SeriesEncoder.applyPendingRequest adds them with addSeriesFiltered and drops the request.
 */
public class PendingStudyRequest {

    public final int id;
    public final ChartSeriesDefinition definition;
    public final List alertSources;
    public final List parameterMaps;

    public PendingStudyRequest(int id, ChartSeriesDefinition definition, List alertSources, List parameterMaps) {
        this.id = id;
        this.definition = definition;
        this.alertSources = alertSources;
        this.parameterMaps = parameterMaps;
    }

    public int getId() {
        return id;
    }

    public ChartSeriesDefinition getDefinition() {
        return definition;
    }

    public List getAlertSources() {
        return alertSources;
    }

    public List getParameterMaps() {
        return parameterMaps;
    }
}
