/*
 * Outcomes of selecting an account: missing, or selected with orders requested or the connection
 * restarted.
 */
package com.veldefen.trade.api.login;

public enum SelectAccountStatus {
	ACCOUNT_DOES_NOT_EXIST,
	ACCOUNT_SELECTED_AND_ORDERS_REQUESTED,
	ACCOUNT_SELECTED_AND_CONNECTION_RESTARTED;
}
