/*
 * Buy or sell order side; getAll returns a new array each call.
 */
package com.veldefen.common.trading;

public enum NDChartOrderSide {
	BUY, SELL;
	
	public static NDChartOrderSide[] getAll() {
		return new NDChartOrderSide[] {BUY, SELL};
	}
}
