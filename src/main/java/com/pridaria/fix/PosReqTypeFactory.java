/*
 * Keeps the PosReqType values as self-registering singletons; toCode maps 0 to POSITIONS, 1 to
 * TRADES and anything else to null.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field PosReqType, by code.
 */
public class PosReqTypeFactory {

	/**
	 * Declared before the constants, whose constructors put themselves into it during class
	 * initialization.
	 */
	private final static Map cCodes = new HashMap();

	public final static IPosReqType POSITIONS = new Adaptor("0","Positions");
	public final static IPosReqType TRADES = new Adaptor("1","Trades");

	public static IPosReqType toCode(String theCode) {
		return (IPosReqType)cCodes.get(theCode);
	}

	public static IPosReqType toCode(int theCode) {
		return toCode(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements IPosReqType {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			// A later Adaptor with an existing code replaces the earlier one in lookups.
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("PosReqType:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
