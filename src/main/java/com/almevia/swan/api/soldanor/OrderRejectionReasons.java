/*
 * Builds a lookup table from numeric order-rejection codes to user-facing MessageTemplate texts.
 * It is filled once in the constructor and then read like any Map. Callers pass a code to get and
 * receive the template stored for it, or null when the code has no entry. Each template is created
 * with the same number as its key, so the template's own code and the map key agree. The class
 * holds only data: it makes no calls and keeps no state beyond each instance's map contents.
 */
package com.almevia.swan.api.soldanor;

import java.util.HashMap;

import unnamed.MessageTemplate;

/**
 * Extends HashMap directly, so every Map operation, including put and remove, is open to callers,
 * who can change entries after construction; each instance holds its own copy of the entries.
 */
public class OrderRejectionReasons extends HashMap<Integer, MessageTemplate> {

    /**
     * Keys run from 0 to 42 with no entry for 12, so get(12) or get(43) returns null and the
     * caller must handle that case.
     */
    public OrderRejectionReasons() {
        // When adding or changing an entry, keep the first MessageTemplate argument equal to the
        // map key; for example, put(14, new MessageTemplate(14, ...)) keeps code 14 on both sides.
        put(0, new MessageTemplate(0, "No rejection reason given."));
        put(1, new MessageTemplate(1, "System Error."));
        put(2, new MessageTemplate(2, "You don't have sufficient funds for this transaction."));
        put(3, new MessageTemplate(3, "Autocloseout breached."));
        // Texts may contain angle-bracket tokens such as <TRADING_DESK> and <CONTACT_SUPPORT>;
        // nothing in this class replaces them, so they are stored exactly as written.
        put(4, new MessageTemplate(4, "This price is no longer available online. Please try again or contact the <TRADING_DESK> to trade immediately. Apologies for the inconvenience."));
        put(5, new MessageTemplate(5, "This market is not available to trade online at the moment. Please contact the <TRADING_DESK> to trade immediately. Apologies for the inconvenience."));
        // The number in the "(Error: NN)" suffix is part of the text and does not follow the key:
        // key 6 shows 01, while key 10 shows 08 and key 11 shows 10.
        put(6, new MessageTemplate(6, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 01)"));
        put(7, new MessageTemplate(7, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 02)"));
        put(8, new MessageTemplate(8, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 03)"));
        put(9, new MessageTemplate(9, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 04)"));
        put(10, new MessageTemplate(10, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 08)"));
        put(11, new MessageTemplate(11, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 10)"));
        // A code means something different here than in TradeRejectionReasons: here 13 is the
        // maximum-stake message, while the trade table maps 13 to a technical error, so a code
        // must be looked up in the table for the kind of request that was rejected.
        put(13, new MessageTemplate(13, "Exceeded maximum stake limit."));
        put(14, new MessageTemplate(14, "This market is set to accept closing trades only. Please contact the <TRADING_DESK> for more information."));
        put(15, new MessageTemplate(15, "Orders cannot be placed on this market at this time. Please contact the <TRADING_DESK> for more information."));
        put(16, new MessageTemplate(16, "Good until date orders cannot be placed on this market at this time. Please choose another expiration option for your order. Please contact the <TRADING_DESK> for more information."));
        put(17, new MessageTemplate(17, "Guaranteed orders cannot be placed on this market at this time. Please contact the <TRADING_DESK> for more information"));
        put(18, new MessageTemplate(18, "Contingent orders cannot be placed on this market at this time. Please contact the <TRADING_DESK> for more information"));
        put(19, new MessageTemplate(19, "This market is not available to trade online at the moment. Guaranteed Standalone orders cannot be placed outside of market trading hours. Please contact the <TRADING_DESK> for more information."));
        put(20, new MessageTemplate(20, "Cannot book an order where the trade stake would be exceeded if triggered."));
        put(21, new MessageTemplate(21, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 11)"));
        put(22, new MessageTemplate(22, "Multiple closing orders cannot be placed on this market at this time. Please choose another expiration option for your order. Please contact the <TRADING_DESK> for more information."));
        put(23, new MessageTemplate(23, "Your account is set to allow closing trades only. Please contact the <TRADING_DESK> for more information"));
        put(24, new MessageTemplate(24, "Your account is currently suspended. Please contact the Customer Service Team on: +44 (0)20 7946 0123 for more information"));
        put(25, new MessageTemplate(25, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 12)"));
        // Keys 26 and 27 store the same text, so searching by text cannot tell which code produced
        // it.
        put(26, new MessageTemplate(26, "The distance for the guaranteed order is less than the minimum required on this market. Please increase the distance from the current level. For more information please contact the <TRADING_DESK>"));
        put(27, new MessageTemplate(27, "The distance for the guaranteed order is less than the minimum required on this market. Please increase the distance from the current level. For more information please contact the <TRADING_DESK>"));
        put(28, new MessageTemplate(28, "There has been a technical error on your account. Please contact the <CONTACT_SUPPORT> (Error: 13)"));
        put(29, new MessageTemplate(29, "Limit Up This market has been restricted to SELL trades only. You cannot place a trade to BUY on this market. Please contact the <TRADING_DESK> for more information"));
        put(30, new MessageTemplate(30, "Limit Down This market has been restricted to BUY trades only. You cannot place a trade to SELL on this market. Please contact the <TRADING_DESK> for more information"));
        put(31, new MessageTemplate(31, "This market does not allow short selling, so you cannot open a short position."));
        // The Java Unicode escape before "close" stands for the en dash, so the stored text
        // contains that single character rather than the escape sequence.
        put(32, new MessageTemplate(32, "This market does not allow short selling, so you cannot over\u2013close a long position."));
        put(33, new MessageTemplate(33, "This market does not allow short selling, so you cannot create a new sell order."));
        put(34, new MessageTemplate(34, "A Stop order is required on this trade."));
        put(35, new MessageTemplate(35, "The booking price is outside the permitted distance from the current price."));
        put(36, new MessageTemplate(36, "You cannot place a non-guaranteed order with a Limited Risk account."));
        put(37, new MessageTemplate(37, "You cannot place a non-guaranteed contingent order with a Limited Risk account."));
        put(38, new MessageTemplate(38, "This market is not available for trading."));
        put(39, new MessageTemplate(39, "GtdOrderPlacedOnNonLimitedRiskAccount"));
        put(40, new MessageTemplate(40, "GtdContingentOrderPlacedOnNonLimitedRiskAccount"));
        put(41, new MessageTemplate(41, "Other"));
        put(42, new MessageTemplate(42, "OrderDistanceBelowRequired"));
    }

}
