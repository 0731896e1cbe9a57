/*
 * The kind of account operation, a balance or credit change, recorded in each history entry.
 */
package com.veldefen.trade.api.account;

public enum AccountOperationTypeWrapper {
    BALANCE,
    CREDIT;
}
