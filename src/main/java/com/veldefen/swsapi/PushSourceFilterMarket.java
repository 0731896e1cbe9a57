/*
 * Pairs a market code, fixed at construction, with a list of instrument id strings that stays null
 * until set. The list is stored by reference, not copied.
 */
package com.veldefen.swsapi;

import java.util.List;

/** A market of a filter definition and the instruments it lists. */
public class PushSourceFilterMarket implements java.io.Serializable {
    private final String marketCode;
    private List<String> instrumentIds;

    public PushSourceFilterMarket(String marketCode) {
        this.marketCode = marketCode;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public List<String> getInstrumentIds() {
        return instrumentIds;
    }

    public void setInstrumentIds(List<String> instrumentIds) {
        this.instrumentIds = instrumentIds;
    }
}
