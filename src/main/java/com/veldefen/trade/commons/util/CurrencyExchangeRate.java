package com.veldefen.trade.commons.util;

/**
 * The rate that converts an amount in one currency into another: value in fromCurrency times rate
 * gives the value in toCurrency.
 */
public class CurrencyExchangeRate {
    private final String fromCurrency;
    private final String toCurrency;
    private final double rate;

    public CurrencyExchangeRate(String fromCurrency, String toCurrency, double rate) {
        this.fromCurrency = fromCurrency;
        this.toCurrency = toCurrency;
        this.rate = rate;
    }

    public String getFromCurrency() {
        return fromCurrency;
    }

    public String getToCurrency() {
        return toCurrency;
    }

    public double getRate() {
        return rate;
    }
}
