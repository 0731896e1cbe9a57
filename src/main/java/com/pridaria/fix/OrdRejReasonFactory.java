/*
 * Keeps the OrdRejReason values as singletons that register themselves by code as they are built,
 * so toCode maps a received code back to the shared instance and equality can rest on identity.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field OrdRejReason, by code.
 */
public class OrdRejReasonFactory {

	/**
	 * Must stay declared above the constants: static fields initialize in textual order, and each
	 * Adaptor constructor writes into this map.
	 */
	private final static Map cCodes = new HashMap();

	public final static IOrdRejReason UNKNOWN_ORDER = new Adaptor("5","Unknown order");
	public final static IOrdRejReason DUPLICATE_ORDER = new Adaptor("6","Duplicate order");
	public final static IOrdRejReason UNSUPPORTED_ORDER_CHARACTERISTIC = new Adaptor("11","Unsupported order characteristic");
	public final static IOrdRejReason OTHER = new Adaptor("99","Other");

	public static IOrdRejReason toCode(String theCode) {
		return (IOrdRejReason)cCodes.get(theCode);
	}

	/**
	 * Converts with String.valueOf, so 11 finds UNSUPPORTED_ORDER_CHARACTERISTIC and an
	 * unregistered number such as 7 gives null.
	 */
	public static IOrdRejReason toCode(int theCode) {
		return toCode(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements IOrdRejReason {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("OrdRejReason:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
