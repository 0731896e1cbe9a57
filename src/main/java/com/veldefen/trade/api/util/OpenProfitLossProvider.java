package com.veldefen.trade.api.util;

/**
 * Rates come from the provider the caller passes on each call.
 */
public interface OpenProfitLossProvider {

    /**
     * Get global open P/L value.
     */
    double getOpenPL(ExchangeRateProvider exchangeRateProvider, boolean useAdjustedBalance);

}
