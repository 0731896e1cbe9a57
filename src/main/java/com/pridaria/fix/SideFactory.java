/*
 * Maps Side code strings to one instance each: BUY "1", SELL "2" and UNDISCLOSED "7". Each Adaptor
 * registers itself in cCodes while it is built, and toCode returns null for any other code.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field Side, by code.
 */
public class SideFactory {

	private final static Map cCodes = new HashMap();

	public final static ISide BUY = new Adaptor("1","Buy");
	public final static ISide SELL = new Adaptor("2","Sell");
	public final static ISide UNDISCLOSED = new Adaptor("7","Undisclosed");

	public static ISide toCode(String theCode) {
		return (ISide)cCodes.get(theCode);
	}

	public static class Adaptor extends ACode implements ISide {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		/**
		 * Equality is identity. Code that compares sides with ==, as PositionQty does, relies on
		 * there being one instance per code.
		 */
		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("Side:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
