package com.veldefen.nfta.client.requests;

/**
 * The keys of an analyses (NFTA) request payload. Each key is the field name in lower case, as the
 * code writes the request type, timeframe and analysis id ({"rt":6,"tf":..,"aid":..}).
 */
public enum Field {
    RT, TF, AID, PARTNER, RIC, MIC, TICKER, ISIN, COUNT, START_TIME, END_TIME, INDEX, LANG;

    public String getKey() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
