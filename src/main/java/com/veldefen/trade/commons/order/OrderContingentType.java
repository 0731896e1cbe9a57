/*
 * Lists the contingency kinds an Order stores in its contingentType field.
 */
package com.veldefen.trade.commons.order;

public enum OrderContingentType {
    STAND_ALONE,
    OCO,
    OTO,
    ELS,
    OTOCO
}
