/*
 * Maps QuoteType code strings to one Adaptor instance per code. Each constructor registers its
 * instance in cCodes, so INDICATIVE is found by "0", and any other code gives null.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field QuoteType, by code.
 */
public class QuoteTypeFactory {

	/**
	 * Declared before the constants because each Adaptor constructor writes into it during static
	 * initialization; in the other order the map would still be null.
	 */
	private final static Map cCodes = new HashMap();

	public final static IQuoteType INDICATIVE = new Adaptor("0","Indicative");

	public static IQuoteType toCode(String theCode) {
		return (IQuoteType)cCodes.get(theCode);
	}

	/**
	 * Example: toCode(0) looks up "0" and returns INDICATIVE.
	 */
	public static IQuoteType toCode(int theCode) {
		return toCode(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements IQuoteType {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("QuoteType:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
