/*
 * Contract for converting amounts into the account currency and for looking up an instrument's
 * price on a given price side, with conversion keyed either by instrument information or by an
 * explicit currency pair.
 */
package com.veldefen.trade.api.util;

import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.commons.util.InstrumentInformation;

public interface ExchangeRateProvider {

    double exchangeToAccountCurrency(double value, InstrumentInformation instrumentInformation, PriceSide priceSide, ExchangeRateCalculationType calculationType);

    /**
     * Variant naming the source and target currencies directly, plus the instrument that asks for
     * the conversion.
     */
    double exchangeToAccountCurrency(double value, String fromCurrency, String toCurrency, PriceSide priceSide, final String requestingInstrument);

    /**
     * Returns rate of given instrument.
     * @return rate adjusted to requested price side
     */
    Double getPrice(String instrument, PriceSide priceSide);

}
