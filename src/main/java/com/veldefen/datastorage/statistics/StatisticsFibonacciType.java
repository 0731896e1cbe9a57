/*
 * Names five Fibonacci drawing tools by display label and builds a map from each label back to its
 * constant during enum initialization.
 */
package com.veldefen.datastorage.statistics;

import java.util.HashMap;
import java.util.Map;

public enum StatisticsFibonacciType {
	ARCS ("Fibonacci Arcs"),
	FANS ("Fibonacci Fans"),
	TIME_ZONES ("Fibonacci TimeZones"),
	EXTENSIONS ("Fibonacci Extensions"),
	RETRACEMENTS ("Fibonacci Retracements");
	
	private String value;
	
	StatisticsFibonacciType(String inValue) {
		this.value = inValue;
		
		// If two constants shared a label, only the later one would stay in the map, because
		// HashMap.put replaces the earlier entry.
		getFibonacciTypeMap().put(inValue, this);
	}
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * Returns a new array in declaration order on every call, so a caller can change its copy
	 * without touching another caller's.
	 */
	public static StatisticsFibonacciType [] allFibonacciTypes() {
		StatisticsFibonacciType arcs = ARCS;
		StatisticsFibonacciType fans = FANS;
		StatisticsFibonacciType time_zones = TIME_ZONES;
		StatisticsFibonacciType extensions = EXTENSIONS;
		StatisticsFibonacciType retracements = RETRACEMENTS;
		
		StatisticsFibonacciType [] returnTypes = new StatisticsFibonacciType[] {
			arcs,
			fans,
			time_zones,
			extensions,
			retracements
		};
		return returnTypes;
	}
	
	public static Map fibonacciTypeMap;
	
	public static synchronized Map getFibonacciTypeMap() {
    	if (fibonacciTypeMap == null) {
    		fibonacciTypeMap = new HashMap();
    	}
    	return fibonacciTypeMap;
    }
}
