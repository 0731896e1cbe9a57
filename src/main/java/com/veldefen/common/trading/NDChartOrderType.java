/*
 * Six order types; getAll returns a new array of them in declaration order.
 */
package com.veldefen.common.trading;

public enum NDChartOrderType {
	MARKET, LIMIT, LIMIT_TP, STOP, STOP_LOSS, TRAILING_STOP;
	
	public static NDChartOrderType[] getAll() {
		return new NDChartOrderType[] {MARKET, LIMIT, LIMIT_TP, STOP, STOP_LOSS, TRAILING_STOP};
	}
}
