/*
 * Callback handed a HistoricalData object holding requested historical series.
 */
package com.veldefen.trade.api.price;

public interface TradeHistoricalDataListener {

	public void tradingHistoricalDataReceived(HistoricalData historicalData);
	
}
