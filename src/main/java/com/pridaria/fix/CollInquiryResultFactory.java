/*
 * Holds the collateral inquiry result constants, each added to cCodes under its code by the
 * Adaptor constructor, and maps a code back to its constant or null.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field CollInquiryResult, by code.
 */
public class CollInquiryResultFactory {

	private final static Map cCodes = new HashMap();

	public final static ICollInquiryResult SUCCESSFUL = new Adaptor("0","Successful");
	public final static ICollInquiryResult OTHER = new Adaptor("99","Other");

	public static ICollInquiryResult toCode(String theCode) {
		return (ICollInquiryResult)cCodes.get(theCode);
	}

	public static ICollInquiryResult toCode(int theCode) {
		// An int is turned into its decimal string, so toCode(99) finds OTHER and toCode(1) gives
		// null.
		return toCode(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements ICollInquiryResult {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		/**
		 * Identity suffices because each code has a single registered instance.
		 */
		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("CollInquiryResult:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
