/*
 * Lists three order kinds whose strings repeat the constant names in uppercase, and keeps a map
 * from each string to its constant, filled as the constants are created.
 */
package com.veldefen.datastorage.statistics;

import java.util.HashMap;
import java.util.Map;

public enum StatisticsOrderType {
	MARKET ("MARKET"),
	LIMIT ("LIMIT"),
	STOP ("STOP");
	
	private String value;
	
	StatisticsOrderType(String inValue) {
		this.value = inValue;
		
		// The map is looked up by exact string, so "market" in lowercase finds no entry.
		getOrderTypeMap().put(inValue, this);
	}
	
	public String getValue() {
		return this.value;
	}
	
	public static StatisticsOrderType [] allOrderTypes() {
		StatisticsOrderType market = MARKET;
		StatisticsOrderType limit = LIMIT;
		StatisticsOrderType stop = STOP;
		
		StatisticsOrderType [] returnTypes = new StatisticsOrderType[] {
			market,
			limit,
			stop
		};
		return returnTypes;
	}
	
	public static Map orderTypeMap;
	
	public static synchronized Map getOrderTypeMap() {
    	if (orderTypeMap == null) {
    		orderTypeMap = new HashMap();
    	}
    	return orderTypeMap;
    }
}
