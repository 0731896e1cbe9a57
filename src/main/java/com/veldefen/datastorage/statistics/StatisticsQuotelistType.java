/*
 * Names three kinds of quote list for statistics and fills a shared label-to-constant map from the
 * constructor during enum initialization.
 */
package com.veldefen.datastorage.statistics;

import java.util.HashMap;
import java.util.Map;

public enum StatisticsQuotelistType {
	USERLIST ("userlist"),
	TRADEBOARD ("tradeboard"),
	PREDEFINED_TRADEBOARD ("predefined_tradeboard");
	
	private String value;
	
	StatisticsQuotelistType(String inValue) {
		this.value = inValue;
		
		getQuotelistTypeMap().put(inValue, this);
	}
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * Gives USERLIST, TRADEBOARD and PREDEFINED_TRADEBOARD in that order in a new array, the same
	 * content values() returns.
	 */
	public static StatisticsQuotelistType [] allQuotelistTypes() {
		StatisticsQuotelistType user = USERLIST;
		StatisticsQuotelistType tradeboard = TRADEBOARD;
		StatisticsQuotelistType predefined_tradeboard = PREDEFINED_TRADEBOARD;
		
		StatisticsQuotelistType [] returnTypes = new StatisticsQuotelistType[] {
			user,
			tradeboard,
			predefined_tradeboard
		};
		return returnTypes;
	}
	
	/**
	 * Raw Map keyed by label and filled by the constructor; because it is public and mutable,
	 * other code can also add to it or replace it.
	 */
	public static Map quotelistTypeMap;
	
	public static synchronized Map getQuotelistTypeMap() {
    	if (quotelistTypeMap == null) {
    		quotelistTypeMap = new HashMap();
    	}
    	return quotelistTypeMap;
    }
}
