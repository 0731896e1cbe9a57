/*
 * Maps execution type codes to their constants; each Adaptor adds itself to cCodes when built, and
 * toCode finds it by string code.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field ExecType, by code.
 */
public class ExecTypeFactory {

	private final static Map cCodes = new HashMap();

	public final static IExecType REPLACED = new Adaptor("5","Replaced");
	public final static IExecType REJECTED = new Adaptor("8","Rejected");
	public final static IExecType TRADE = new Adaptor("F","Trade");
	public final static IExecType ORDER_STATUS = new Adaptor("I","Order status");

	public static IExecType toCode(String theCode) {
		// Codes are case-sensitive single characters: "F" gives TRADE, "f" gives null.
		return (IExecType)cCodes.get(theCode);
	}

	public static class Adaptor extends ACode implements IExecType {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			// Registering in the constructor means every constant is in the map once the class is
			// initialized.
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("ExecType:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
