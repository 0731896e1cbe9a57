/*
 * Ties three alert kinds to the strings recorded in statistics, and each constant registers itself
 * in a string-to-constant lookup map while the enum is initialized.
 */
package com.veldefen.datastorage.statistics;

import java.util.HashMap;
import java.util.Map;

public enum StatisticsAlertType {
	COMPLEX ("complex"),
	TRENDLINE ("trendline"),
	PRICE ("price");
	
	private String value;
	
	StatisticsAlertType(String inValue) {
		this.value = inValue;
		
		// Goes through the lazy getter because an enum constructor cannot read a non-constant
		// static field; the field has no initializer, so the map filled here is not reset
		// afterwards.
		getAlertTypeMap().put(inValue, this);
	}
	
	public String getValue() {
		return this.value;
	}

	public static StatisticsAlertType [] allAlertTypes() {
		StatisticsAlertType complex = COMPLEX;
		StatisticsAlertType trendline = TRENDLINE;
		StatisticsAlertType price = PRICE;
		
		StatisticsAlertType [] returnTypes = new StatisticsAlertType[] {
			complex,
			trendline,
			price
		};
		return returnTypes;
	}
	
	public static Map alertTypeMap;
	
	public static synchronized Map getAlertTypeMap() {
    	if (alertTypeMap == null) {
    		alertTypeMap = new HashMap();
    	}
    	return alertTypeMap;
    }
}
