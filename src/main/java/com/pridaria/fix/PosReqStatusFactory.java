/*
 * Keeps the two PosReqStatus values as self-registering singletons, looked up by code through
 * toCode, which gives null for any unlisted code such as 1.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field PosReqStatus, by code.
 */
public class PosReqStatusFactory {

	/**
	 * Declared first so it exists when the constants' constructors add themselves to it.
	 */
	private final static Map cCodes = new HashMap();

	public final static IPosReqStatus COMPLETED = new Adaptor("0","Completed");
	public final static IPosReqStatus REJECTED = new Adaptor("2","Rejected");

	public static IPosReqStatus toCode(String theCode) {
		return (IPosReqStatus)cCodes.get(theCode);
	}

	/**
	 * Delegates via String.valueOf, so 0 finds COMPLETED and 2 finds REJECTED.
	 */
	public static IPosReqStatus toCode(int theCode) {
		return toCode(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements IPosReqStatus {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("PosReqStatus:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
