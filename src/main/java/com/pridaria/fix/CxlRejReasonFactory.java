/*
 * Maps cancel reject reason codes to their constants; each Adaptor records itself in cCodes on
 * construction, and toCode takes a string or int code.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field CxlRejReason, by code.
 */
public class CxlRejReasonFactory {

	/**
	 * Must stay above the constants, because their constructors write to it during class
	 * initialization.
	 */
	private final static Map cCodes = new HashMap();

	public final static ICxlRejReason UNKNOWN_ORDER = new Adaptor("1","Unknown order");
	public final static ICxlRejReason OTHER = new Adaptor("99","Other");

	public static ICxlRejReason toCode(String theCode) {
		return (ICxlRejReason)cCodes.get(theCode);
	}

	public static ICxlRejReason toCode(int theCode) {
		// toCode(1) looks up "1" and returns UNKNOWN_ORDER.
		return toCode(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements ICxlRejReason {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("CxlRejReason:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
