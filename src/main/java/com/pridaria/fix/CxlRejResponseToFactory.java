/*
 * Maps the codes naming which request a cancel reject answers to their constants, registered by
 * the Adaptor constructor and found by string code.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field CxlRejResponseTo, by code.
 */
public class CxlRejResponseToFactory {

	private final static Map cCodes = new HashMap();

	public final static ICxlRejResponseTo ORDER_CANCEL_REQUEST = new Adaptor("1","Order cancel request");
	public final static ICxlRejResponseTo ORDER_CANCEL_REPLACE_REQUEST = new Adaptor("2","Order cancel/replace request");

	public static ICxlRejResponseTo toCode(String theCode) {
		// "1" gives ORDER_CANCEL_REQUEST, "2" gives ORDER_CANCEL_REPLACE_REQUEST, and anything
		// else gives null.
		return (ICxlRejResponseTo)cCodes.get(theCode);
	}

	public static class Adaptor extends ACode implements ICxlRejResponseTo {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			// Produces, for example, CxlRejResponseTo:Order cancel request (1).
			return new StringBuffer()
				.append("CxlRejResponseTo:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
