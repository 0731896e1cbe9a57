package com.veldefen.swsapi;

import java.util.List;

/** The signal options that a filter definition offers. */
public class SignalOptionDefinition implements java.io.Serializable {
    private List<AnalysisTrend> signals;

    public List<AnalysisTrend> getSignals() {
        return signals;
    }

    public void setSignals(List signals) {
        this.signals = signals;
    }
}
