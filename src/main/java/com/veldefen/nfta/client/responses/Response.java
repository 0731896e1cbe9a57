package com.veldefen.nfta.client.responses;

/**
 * A parsed response of the analyses (NFTA) server, tagged with the kind of request it answers.
 */
public abstract class Response {

    public enum Type {
        GET_ANALYSIS,
        GET_ANALYSIS_STORY,
        GET_SIGNALS_STORY,
        MONITOR_ANALYSES,
        MONITOR_ANALYSES_HEADLINES,
        SNAPSHOT_ANALYSES,
        SNAPSHOT_ANALYSES_HEADLINES,
        MONITOR_SIGNALS,
        MONITOR_SIGNALS_HEADLINES,
        SNAPSHOT_SIGNALS,
        SNAPSHOT_SIGNALS_HEADLINES
    }

    public final Type type;

    public Response(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
