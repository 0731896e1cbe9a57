/*
 * Holds the time-in-force constants in two registries. Each Adaptor constructed here adds itself
 * to two static maps, one keyed by code and one by label, so toCode and toCodeByLabel can turn
 * wire values back into the shared instances. The maps are declared above the constants because
 * static fields initialize in declaration order.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

public class TimeInForceFactory {
	
	private final static Map cForcesByCode = new HashMap();
	private final static Map cForcesByLabel = new HashMap();
		
	public final static ITimeInForce DAY = new Adaptor("0","DAY");
	public final static ITimeInForce GOOD_TILL_CANCEL = new Adaptor("1","GTC");
	public final static ITimeInForce IMMEDIATE_OR_CANCEL = new Adaptor("3","IOC");
	public final static ITimeInForce FILL_OR_KILL = new Adaptor("4","FOK");
	public final static ITimeInForce GOOD_TILL_DATE = new Adaptor("6","GTD");
	
	
	/**
	 * Returns null for an unregistered code such as "2".
	 */
	public static ITimeInForce toCode(String theCode) {
		return (ITimeInForce)cForcesByCode.get(theCode);
	}

	public static ITimeInForce toCodeByLabel(String theLabel) {
		return (ITimeInForce)cForcesByLabel.get(theLabel);
	}
	
	public static class Adaptor extends ACode implements ITimeInForce {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cForcesByCode.put(theCode,this);
			cForcesByLabel.put(theLabel,this);
		}
		
		/**
		 * Identity equality holds because each code is registered as exactly one instance.
		 */
		public boolean equals(Object theObject) {
			return this == theObject;
		}
		
		public String toString(){
			return new StringBuffer()
				.append("TimeInForce:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
		
	}	
}
