/*
 * Maps SubscriptionRequestType code strings to one instance each: SNAPSHOT "0", SUBSCRIBE "1" and
 * UNSUBSCRIBE "2". The constants register themselves in cCodes during static initialization, which
 * is why the map is declared first, and toCode gives null for unknown codes.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field SubscriptionRequestType, by code.
 */
public class SubscriptionRequestTypeFactory {

	private final static Map cCodes = new HashMap();

	public final static ISubscriptionRequestType SNAPSHOT = new Adaptor("0","Snapshot");
	public final static ISubscriptionRequestType SUBSCRIBE = new Adaptor("1","Snapshot + updates");
	public final static ISubscriptionRequestType UNSUBSCRIBE = new Adaptor("2","Unsubscribe");

	/**
	 * There is no int overload here, so callers pass the code as a string.
	 */
	public static ISubscriptionRequestType toCode(String theCode) {
		return (ISubscriptionRequestType)cCodes.get(theCode);
	}

	public static class Adaptor extends ACode implements ISubscriptionRequestType {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			// A later Adaptor with the same code replaces the earlier one in the map, so toCode
			// returns the newest.
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("SubscriptionRequestType:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
