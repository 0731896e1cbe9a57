/*
 * Ranks trading connection quality from five of five down to no connection, best first.
 */
package com.veldefen.trade.api;

public enum TradingConnectionQuality {
   FIVE_OUT_OF_FIVE,
   FOUR_OUT_OF_FIVE,
   THREE_OUT_OF_FIVE,
   TWO_OUT_OF_FIVE,
   ONE_OUT_OF_FIVE,
   INEXISTENT
}
