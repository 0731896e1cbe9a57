/*
 * Keeps the OrdType values as self-registering singletons keyed by a one-character code, so toCode
 * maps a received code such as D to PREVIOUSLY_QUOTED and any unknown code to null.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field OrdType, by code.
 */
public class OrdTypeFactory {

	/**
	 * Must precede the constants, since their constructors put themselves into it while the class
	 * initializes.
	 */
	private final static Map cCodes = new HashMap();

	public final static IOrdType MARKET = new Adaptor("1","Market");
	public final static IOrdType LIMIT = new Adaptor("2","Limit");
	public final static IOrdType STOP = new Adaptor("3","Stop");
	public final static IOrdType STOP_LIMIT = new Adaptor("4","Stop limit");
	public final static IOrdType PREVIOUSLY_QUOTED = new Adaptor("D","Previously quoted");
	public final static IOrdType PEG = new Adaptor("P","Pegged");

	public static IOrdType toCode(String theCode) {
		return (IOrdType)cCodes.get(theCode);
	}

	public static class Adaptor extends ACode implements IOrdType {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		/**
		 * Identity is enough because every value is one shared instance reached through the
		 * constants or toCode.
		 */
		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("OrdType:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
