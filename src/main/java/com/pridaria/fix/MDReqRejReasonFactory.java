/*
 * Keeps the MDReqRejReason values as singletons registered by code, so toCode turns a received
 * code into the shared instance, or into null when the code is not registered.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field MDReqRejReason, by code.
 */
public class MDReqRejReasonFactory {

	/**
	 * Declared before the constants so that it exists when their constructors register themselves
	 * during class initialization.
	 */
	private final static Map cCodes = new HashMap();

	public final static IMDReqRejReason UNKNOWNSYMBOL = new Adaptor("0","Unknown symbol");

	public static IMDReqRejReason toCode(String theCode) {
		return (IMDReqRejReason)cCodes.get(theCode);
	}

	public static class Adaptor extends ACode implements IMDReqRejReason {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("MDReqRejReason:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
