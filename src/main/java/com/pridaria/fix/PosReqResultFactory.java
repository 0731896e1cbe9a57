/*
 * Keeps the PosReqResult values as self-registering singletons, looked up by code as text or as a
 * number through toCode.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field PosReqResult, by code.
 */
public class PosReqResultFactory {

	/**
	 * Declared first so it is non-null when the constants below register themselves.
	 */
	private final static Map cCodes = new HashMap();

	public final static IPosReqResult VALID_REQUEST = new Adaptor("0","Valid request");
	public final static IPosReqResult NO_POSITIONS_FOUND_THAT_MATCH_CRITERIA = new Adaptor("2","No positions found that match criteria");
	public final static IPosReqResult OTHER = new Adaptor("99","Other");

	public static IPosReqResult toCode(String theCode) {
		return (IPosReqResult)cCodes.get(theCode);
	}

	/**
	 * The number becomes its decimal text, so 2 finds NO_POSITIONS_FOUND_THAT_MATCH_CRITERIA and 1
	 * gives null.
	 */
	public static IPosReqResult toCode(int theCode) {
		return toCode(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements IPosReqResult {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		/**
		 * Identity equality suffices since each registered code has one shared instance.
		 */
		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("PosReqResult:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
