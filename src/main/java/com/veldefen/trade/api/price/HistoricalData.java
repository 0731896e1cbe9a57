/*
 * Holds historical price series as double arrays keyed by the integer field codes below, together
 * with the chart request that produced them. putData replaces any array already stored under that
 * code. getData(type) returns null for codes never stored. The no-argument getData exposes the
 * live map.
 */
package com.veldefen.trade.api.price;

import com.veldefen.trade.api.util.HistoricalChartRequest;

import java.util.HashMap;
import java.util.Map;

public class HistoricalData {

	public static final Integer ASK_OPEN = 0;
	public static final Integer ASK_CLOSE = 1;
	public static final Integer ASK_HIGH = 2;
	public static final Integer ASK_LOW = 3;
	public static final Integer BID_OPEN = 4;
	public static final Integer BID_CLOSE = 5;
	public static final Integer BID_HIGH = 6;
	public static final Integer BID_LOW = 7;
	/**
	 * The mid codes are deprecated but still work as map keys like any other code.
	 */
	@Deprecated
	public static final Integer MID_OPEN = 8;
	@Deprecated
	public static final Integer MID_CLOSE = 9;
	@Deprecated
	public static final Integer MID_HIGH = 10;
	@Deprecated
	public static final Integer MID_LOW = 11;
	public static final Integer TRADE_OPEN = 12;
	public static final Integer TRADE_CLOSE = 13;
	public static final Integer TRADE_HIGH = 14;
	public static final Integer TRADE_LOW = 15;
	public static final Integer VOLUME = 16;
	/** timestamp in seconds **/
	public static final Integer TIMESTAMP_SECONDS = 17;
	
	/**
	 * Arrays are stored and returned by reference, not copied.
	 */
	private Map<Integer,double[]> data = new HashMap<Integer, double[]>();
	private HistoricalChartRequest historicalChartRequest;
	
	public double [] getData(Integer type) {
		return data.get(type);
	}

	public Map<Integer, double[]> getData() {
		return data;
	}

	public HistoricalData(HistoricalChartRequest historicalChartRequest) {
		this.historicalChartRequest = historicalChartRequest;
	}

	public HistoricalChartRequest getHistoricalChartRequest() {
		return historicalChartRequest;
	}

	public void putData(Integer type, double [] values) {
		data.put(type, values);
	}
	
}
