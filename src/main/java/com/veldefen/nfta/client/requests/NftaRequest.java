package com.veldefen.nfta.client.requests;

import com.veldefen.common.NDChartAnalysisTimeFrame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the analyses (NFTA) server: a JSON payload holding the request type ("rt"), the
 * analysis timeframe ("tf") and the fields its subclasses set. The payload's text, with the display
 * name, is the key under which the feed client registers the request; two requests are equal when
 * their payloads are.
 */
public abstract class NftaRequest {

    /**
     * Request types with their "rt" codes. GET_ANALYSIS (6) and GET_SIGNAL (8) are the codes the
     * feed code writes itself; the others are numbered around them.
     */
    public enum Type {
        GET_ANALYSES_INSTRUMENTS(1),
        MONITOR_ANALYSES(2),
        MONITOR_ANALYSES_HEADLINES(3),
        SNAPSHOT_ANALYSES(4),
        SNAPSHOT_ANALYSES_HEADLINES(5),
        GET_ANALYSIS(6),
        GET_ANALYSIS_STORY(7),
        GET_SIGNAL(8),
        GET_SIGNALS_STORY(9),
        MONITOR_SIGNALS(10),
        SNAPSHOT_SIGNALS(11),
        MONITOR_SIGNALS_HEADLINES(12),
        SNAPSHOT_SIGNALS_HEADLINES(13),
        OTHER(0);

        public final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public final Type type;
    public final int timeframe;
    public final JSONObject payload = new JSONObject();

    public NftaRequest(Type type, int timeframe) {
        this.type = type;
        this.timeframe = timeframe;
        setParam(Field.RT, type.getCode());
        setParam(Field.TF, timeframe);
    }

    /** The analysis timeframes: the codes of NDChartAnalysisTimeFrame, in order. */
    public static int[] getTimeframes() {
        final NDChartAnalysisTimeFrame[] all = NDChartAnalysisTimeFrame.getAll();
        final int[] codes = new int[all.length];
        for (int i = 0; i < all.length; i++) {
            codes[i] = all[i].getCode();
        }
        return codes;
    }

    /** The timeframes a request can be made for (the nftaId of a request is its timeframe). */
    public static int[] getNftaIds() {
        return getTimeframes();
    }

    public static int[] getAnalysisTypes() {
        return getTimeframes();
    }

    public static int[] getPeriods() {
        return getTimeframes();
    }

    /** One instruments list is received per timeframe. */
    public static int[] getRequestTypes() {
        return getTimeframes();
    }

    public Type getType() {
        return type;
    }

    public int getTimeframe() {
        return timeframe;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public Object getParam(Field field) {
        return payload.opt(field.getKey());
    }

    /** A null value removes the field. */
    public void setParam(Field field, Object value) {
        try {
            payload.put(field.getKey(), value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NftaRequest)) return false;
        return payload.toString().equals(((NftaRequest) o).payload.toString());
    }

    @Override
    public int hashCode() {
        return payload.toString().hashCode();
    }

    @Override
    public String toString() {
        return payload.toString();
    }
}
