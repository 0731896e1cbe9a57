/*
 * Keeps a registry from QuoteRespType code strings to one Adaptor instance per code. Each Adaptor
 * adds itself to cCodes in its constructor, so PASS can be found by "6" once the class is
 * initialized, and toCode returns null for any code no instance registered.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field QuoteRespType, by code.
 */
public class QuoteRespTypeFactory {

	private final static Map cCodes = new HashMap();

	public final static IQuoteRespType PASS = new Adaptor("6","Pass");

	public static IQuoteRespType toCode(String theCode) {
		return (IQuoteRespType)cCodes.get(theCode);
	}

	/**
	 * The number becomes its decimal string, so toCode(6) returns PASS.
	 */
	public static IQuoteRespType toCode(int theCode) {
		return toCode(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements IQuoteRespType {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("QuoteRespType:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
