package com.veldefen.trade.api.util;

/**
 * Type of exchange rate calculation.
 */
public enum ExchangeRateCalculationType {

    /**
     * Selects the conversion convention passed to exchangeToAccountCurrency.
     */
    DEFAULT,
    MT4,
    MT5
}
