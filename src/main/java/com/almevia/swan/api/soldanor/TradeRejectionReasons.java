/*
 * Maps numeric trade-rejection codes to MessageTemplate texts, filled in the constructor and then
 * read as an ordinary Map. A lookup with get returns the template for a code, or null when the
 * code is absent, which is the case for anything outside 0 to 46. Every entry is built with its
 * key as the template's first argument, so both numbers match. The codes are numbered separately
 * from OrderRejectionReasons, and the same key usually names a different reason in each table.
 */
package com.almevia.swan.api.soldanor;

import java.util.HashMap;

import unnamed.MessageTemplate;

/**
 * As a HashMap subclass, it exposes every mutating Map method; each new instance starts with its
 * own full set of entries.
 */
public class TradeRejectionReasons extends HashMap<Integer, MessageTemplate> {

    /**
     * Unlike the order table, the keys here run without a gap from 0 to 46, so any code in that
     * range finds an entry.
     */
    public TradeRejectionReasons() {
        put(0, new MessageTemplate(0, "No rejection reason given."));
        put(1, new MessageTemplate(1, "System Error."));
        put(2, new MessageTemplate(2, "You don't have sufficient funds for this transaction."));
        put(3, new MessageTemplate(3, "Autocloseout breached."));
        put(4, new MessageTemplate(4, "This price is no longer available online. Please try again or contact the <TRADING_DESK> to trade immediately. Apologies for the inconvenience."));
        put(5, new MessageTemplate(5, "This market is not available to trade online at the moment. Please contact the <TRADING_DESK> to trade immediately. Apologies for the inconvenience."));
        // The "(Error: NN)" suffix rises with the key from 6 to 13 (01 to 08), then the pattern
        // stops: key 14 shows 10, key 20 shows 11 and key 38 shows 09, so the suffix cannot be
        // derived from the key.
        put(6, new MessageTemplate(6, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 01)"));
        put(7, new MessageTemplate(7, "There has been a technical error on your account.\tPlease contact the <CONTACT_SUPPORT> (Error: 02)"));
        put(8, new MessageTemplate(8, "There has been a technical error on your account.\tPlease contact the <CONTACT_SUPPORT> (Error: 03)"));
        put(9, new MessageTemplate(9, "There has been a technical error on your account.\tPlease contact the <CONTACT_SUPPORT> (Error: 04)"));
        put(10, new MessageTemplate(10, "There has been a technical error on your account.\tPlease contact the <CONTACT_SUPPORT> (Error: 05)"));
        put(11, new MessageTemplate(11, "There has been a technical error on your account.\tPlease contact the <CONTACT_SUPPORT> (Error: 06)"));
        put(12, new MessageTemplate(12, "There has been a technical error on your account.\tPlease contact the <CONTACT_SUPPORT> (Error: 07)"));
        put(13, new MessageTemplate(13, "There has been a technical error on your account.\tPlease contact the <CONTACT_SUPPORT> (Error: 08)"));
        put(14, new MessageTemplate(14, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 10)"));
        // Here 15 holds the lower stake bound and 16 the upper; in the order table the upper-bound
        // text sits under 13, which shows how far the two numberings differ.
        put(15, new MessageTemplate(15, "Stake was less than minimum stake limit."));
        put(16, new MessageTemplate(16, "Exceeded maximum stake limit."));
        put(17, new MessageTemplate(17, "Guaranteed orders cannot be placed on this market at this time. Please contact the <TRADING_DESK> for more information"));
        put(18, new MessageTemplate(18, "This market is not available to trade online at the moment.\tGuaranteed Standalone orders cannot be placed outside of market trading hours. Please contact the <TRADING_DESK> for more information."));
        put(19, new MessageTemplate(19, "Cannot book an order where the trade stake would be exceeded if triggered."));
        put(20, new MessageTemplate(20, "There has been a technical error on your account.\tPlease contact the <CONTACT_SUPPORT> (Error: 11)"));
        put(21, new MessageTemplate(21, "Multiple closing orders cannot be placed on this market at this time. Please choose another expiration option for your order. Please contact the <TRADING_DESK> for more information."));
        // This suspended-account text uses the <CONTACT_SUPPORT> token, whereas entry 24 of the
        // order table holds its contact details as literal text, so a change to one does not carry
        // over to the other.
        put(22, new MessageTemplate(22, "Your account is currently suspended.\tPlease contact the <CONTACT_SUPPORT> for more information"));
        put(23, new MessageTemplate(23, "There has been a technical error on your account.\tPlease contact the <CONTACT_SUPPORT> (Error: 12)"));
        put(24, new MessageTemplate(24, "The distance for the guaranteed order is less than the minimum required on this market. Please increase the distance from the current level. For more information please contact the <TRADING_DESK>"));
        put(25, new MessageTemplate(25, "The distance for the guaranteed order is less than the minimum required on this market. Please increase the distance from the current level. For more information please contact the <TRADING_DESK>"));
        put(26, new MessageTemplate(26, "There has been a technical error on your account.\tPlease contact the <CONTACT_SUPPORT> (Error: 13)"));
        // Angle-bracket tokens are stored unchanged; nothing in this class substitutes them.
        put(27, new MessageTemplate(27, "Limit Up\tThis market has been restricted to SELL trades only. You cannot place a trade to BUY on this market.\tPlease contact the <TRADING_DESK> for more information"));
        put(28, new MessageTemplate(28, "Limit Down This market has been restricted to BUY trades only. You cannot place a trade to SELL on this market. Please contact the <TRADING_DESK> for more information"));
        put(29, new MessageTemplate(29, "This market does not allow short selling, so you cannot open a short position."));
        // The Java Unicode escape before "close" is the en dash, stored as that one character.
        put(30, new MessageTemplate(30, "This market does not allow short selling, so you cannot over\u2013close a long position."));
        put(31, new MessageTemplate(31, "A Stop order is required on this trade."));
        put(32, new MessageTemplate(32, "The booking price is outside the permitted distance from the current price."));
        put(33, new MessageTemplate(33, "You cannot place a non-guaranteed order with a Limited Risk account."));
        put(34, new MessageTemplate(34, "You cannot place a non-guaranteed contingent order with a Limited Risk account."));
        put(35, new MessageTemplate(35, "This market is not available for trading."));
        put(36, new MessageTemplate(36, ""));
        put(37, new MessageTemplate(37, ""));
        put(38, new MessageTemplate(38, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 09)"));
        // Keys 39, 40 and 42 share one text, so the text alone cannot show which of the three
        // codes was returned.
        put(39, new MessageTemplate(39, "This market is set to accept closing trades only. Please contact the <TRADING_DESK> for more information."));
        put(40, new MessageTemplate(40, "This market is set to accept closing trades only. Please contact the <TRADING_DESK> for more information."));
        put(41, new MessageTemplate(41, "Your account is set to allow closing trades only. Please contact the <TRADING_DESK> for more information"));
        put(42, new MessageTemplate(42, "This market is set to accept closing trades only. Please contact the <TRADING_DESK> for more information."));
        put(43, new MessageTemplate(43, "You have exceeded the limit for trade booking frequency. Please wait and try again."));
        put(44, new MessageTemplate(44, "An error has occurred"));
        // The escaped quotes put literal double quotes around the reference in the stored text.
        put(45, new MessageTemplate(45, "Your trade was not processed. Please contact customer support quoting ref \"ST01\" or try again."));
        put(46, new MessageTemplate(46, "TradeMatchStrategyNotSupported"));
    }

}
