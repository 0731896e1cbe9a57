/*
 * Describes one instrument by an id fixed at construction, plus a code and three id strings that
 * are set afterwards and stay null until set. This class stores each value exactly as given.
 */
package com.veldefen.swsapi;

/** An instrument that a filter definition offers. */
public class PushSourceFilterInstrument implements java.io.Serializable {
    private final String instrumentId;
    private String instrumentCode;
    /**
     * The data, country and exchange ids are each kept as a single String and are not split or
     * parsed here.
     */
    private String dataIds;
    private String countryIds;
    private String exchangeIds;

    public PushSourceFilterInstrument(String instrumentId) {
        this.instrumentId = instrumentId;
    }

    public String getInstrumentId() {
        return instrumentId;
    }

    public String getInstrumentCode() {
        return instrumentCode;
    }

    public void setInstrumentCode(String instrumentCode) {
        this.instrumentCode = instrumentCode;
    }

    public String getDataIds() {
        return dataIds;
    }

    public void setDataIds(String dataIds) {
        this.dataIds = dataIds;
    }

    public String getCountryIds() {
        return countryIds;
    }

    public void setCountryIds(String countryIds) {
        this.countryIds = countryIds;
    }

    public String getExchangeIds() {
        return exchangeIds;
    }

    public void setExchangeIds(String exchangeIds) {
        this.exchangeIds = exchangeIds;
    }
}
