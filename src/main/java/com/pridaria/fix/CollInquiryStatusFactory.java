/*
 * Registers the collateral inquiry status constants by code as each is built and looks them up by
 * string or int code, with null for an unregistered one.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field CollInquiryStatus, by code.
 */
public class CollInquiryStatusFactory {

	private final static Map cCodes = new HashMap();

	public final static ICollInquiryStatus COMPLETED = new Adaptor("2","Completed");
	public final static ICollInquiryStatus REJECTED = new Adaptor("4","Rejected");

	public static ICollInquiryStatus toCode(String theCode) {
		// Only "2" and "4" are registered; any other code, such as "0", yields null.
		return (ICollInquiryStatus)cCodes.get(theCode);
	}

	public static ICollInquiryStatus toCode(int theCode) {
		return toCode(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements ICollInquiryStatus {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			// A second Adaptor with an existing code would replace the first in the map, so toCode
			// would return the newer one.
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("CollInquiryStatus:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
