package com.veldefen.trade.commons.order;

/**
 * The type of order duration.
 *
 */
public enum OrderTimeInForceType {
    DAY, // - Valid throughout the day of submission
    /**
     * Every order built through Order.createOrder gets this duration.
     */
    GTC, // - Good Till Cancel
    GTD, // - Good Through Date
    GTT, // - Good Till Time
    FOK, // - Fill or Kill
    IOC  // - Immediate or Cancel
}
