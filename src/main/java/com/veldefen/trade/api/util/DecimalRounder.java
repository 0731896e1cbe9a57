/*
 * Both round overloads return the given value unchanged, ignoring places and instrument.
 */
package com.veldefen.trade.api.util;

import com.veldefen.trade.commons.util.InstrumentInformation;

public class DecimalRounder {

    public double round(double value, int places) {
        return value;
    }

    public double round(double value, InstrumentInformation instrument) {
        return value;
    }
}
