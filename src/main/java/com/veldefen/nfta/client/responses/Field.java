package com.veldefen.nfta.client.responses;

/**
 * The keys of an analyses (NFTA) server response. Each key is the field name in lower case, as the
 * code reads "rt", "tf", "sid" and "aid".
 */
public enum Field {
    RT, TF, SID, AID,
    PARTNER, HEADLINE, COMMENT, TREND, INSTRUMENT, STRATEGY1, STRATEGY2, CHART, TS, SIGNAL_CODE, PRICES,
    COUNTRY, RIC, MIC, TICKER, PROVIDER, SYMBOL, SECURITY, ISIN, NAME,
    RES1, RES2, RES3, PIVOT, LAST, SUP1, SUP2, SUP3,
    VALUE, LEVEL;

    public String getKey() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
