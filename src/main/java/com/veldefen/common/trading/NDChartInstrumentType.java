/*
 * Twelve instrument categories for charts; getAll returns a new array of them in declaration
 * order.
 */
package com.veldefen.common.trading;

public enum NDChartInstrumentType {
	FOREX, INDEX, STOCK, LOSER, WINNER, BOND, FUND, FUTURE, OPTION, WARRANT, FORWARD, COMMODITY;

	public static NDChartInstrumentType[] getAll() {
		return new NDChartInstrumentType[] { FOREX, INDEX, STOCK, LOSER, WINNER, BOND, FUND, FUTURE, OPTION, WARRANT, FORWARD, COMMODITY };
	}
}
