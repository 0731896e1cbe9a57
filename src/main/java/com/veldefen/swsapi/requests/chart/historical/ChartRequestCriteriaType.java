/*
 * Gives each criteria kind a byte code equal to its ordinal: SIMPLE 0, FROM_TIME_PAGED 1.
 */
package com.veldefen.swsapi.requests.chart.historical;

public enum ChartRequestCriteriaType {
    SIMPLE, FROM_TIME_PAGED;

    public static final ChartRequestCriteriaType[] allTypes = values();

    public byte getByteCode() {
        return ((byte) ordinal());
    }
}
