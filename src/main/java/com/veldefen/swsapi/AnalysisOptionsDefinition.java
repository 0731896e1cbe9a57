package com.veldefen.swsapi;

import java.util.List;

/** The analysis options that a filter definition offers: the trends to choose from. */
public class AnalysisOptionsDefinition implements java.io.Serializable {
    private List<AnalysisTrend> trends;
    private boolean hideAllSignals;

    public List<AnalysisTrend> getTrends() {
        return trends;
    }

    public void setTrends(List trends) {
        this.trends = trends;
    }

    public boolean isHideAllSignals() {
        return hideAllSignals;
    }

    public void setHideAllSignals(boolean hideAllSignals) {
        this.hideAllSignals = hideAllSignals;
    }
}
