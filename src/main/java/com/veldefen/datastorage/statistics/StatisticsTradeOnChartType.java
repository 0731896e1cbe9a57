/*
 * Splits statistics for trading from a chart into orders and positions, and the constructor maps
 * each capitalized label to its constant.
 */
package com.veldefen.datastorage.statistics;

import java.util.HashMap;
import java.util.Map;

public enum StatisticsTradeOnChartType {
	ORDER ("Order"),
	POSITION ("Position");
	
	private String value;
	
	StatisticsTradeOnChartType(String inValue) {
		this.value = inValue;
		
		// After initialization the map holds the two entries "Order" and "Position", unless other
		// code adds more.
		getTradeOnChartTypeMap().put(inValue, this);
	}
	
	public String getValue() {
		return this.value;
	}
	
	public static StatisticsTradeOnChartType [] allTradeOnChartTypes() {
		StatisticsTradeOnChartType order = ORDER;
		StatisticsTradeOnChartType position = POSITION;
		
		StatisticsTradeOnChartType [] returnTypes = new StatisticsTradeOnChartType[] {
			order,
			position
		};
		return returnTypes;
	}
	
	public static Map tradeOnChartTypeMap;
	
	public static synchronized Map getTradeOnChartTypeMap() {
    	if (tradeOnChartTypeMap == null) {
    		tradeOnChartTypeMap = new HashMap();
    	}
    	return tradeOnChartTypeMap;
    }
}
