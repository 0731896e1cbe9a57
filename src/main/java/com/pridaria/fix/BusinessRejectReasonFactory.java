/*
 * Registers each reject reason in a map keyed by its code when the constant is created, and toCode
 * looks it up, giving null for a code with no constant.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field BusinessRejectReason, by code.
 */
public class BusinessRejectReasonFactory {

	/**
	 * Declared before the constants so it exists when their constructors add themselves; moved
	 * below them, it would still be null at that point.
	 */
	private final static Map cCodes = new HashMap();

	public final static IBusinessRejectReason OTHER = new Adaptor("0","Other");
	public final static IBusinessRejectReason UNSUPPORTED_MESSAGE_TYPE = new Adaptor("3","Unsupported message type");

	public static IBusinessRejectReason toCode(String theCode) {
		return (IBusinessRejectReason)cCodes.get(theCode);
	}

	public static IBusinessRejectReason toCode(int theCode) {
		// toCode(3) looks up "3", the unsupported message type.
		return toCode(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements IBusinessRejectReason {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("BusinessRejectReason:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
