package com.veldefen.trade.api.util;

import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;

/**
 * The second overload takes the instrument, open side, volume and open price directly instead of a
 * PositionWrapper. Both overloads receive the exchange rate provider on each call.
 */
public interface OpenProfitCalculator {

    /**
     * Calculates the open profit and loss for the given position at {@code closePrice}.
     */
    double calculate(PositionWrapper position, PriceSide closeSide, double closePrice, ExchangeRateProvider exchangeRateProvider);

    /**
     * Calculates the open profit and loss for a position with given {@code openPrice} and {@code closePrice}.
     */
    double calculate(InstrumentInformation instrumentInformation, PriceSide closeSide, double closePrice, ExchangeRateProvider exchangeRateProvider, OrderSide openSide, double volume, double openPrice);
}
