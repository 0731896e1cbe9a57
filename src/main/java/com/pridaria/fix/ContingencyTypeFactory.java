/*
 * Keeps the contingency type constants in a map keyed by code, filled by each Adaptor constructor
 * as the constants are initialized; lookup is by string code only.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field ContingencyType, by code.
 */
public class ContingencyTypeFactory {

	private final static Map cCodes = new HashMap();

	public final static IContingencyType OCO = new Adaptor("1","OCO");
	public final static IContingencyType OTO = new Adaptor("2","OTO");
	public final static IContingencyType ELS = new Adaptor("101","ELS");
	public final static IContingencyType OTOCO = new Adaptor("102","OTOCO");

	public static IContingencyType toCode(String theCode) {
		// Codes match exactly: "101" gives ELS while "1" gives OCO; an unknown code gives null.
		return (IContingencyType)cCodes.get(theCode);
	}

	public static class Adaptor extends ACode implements IContingencyType {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			// Identity comparison, since each code maps to one instance.
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("ContingencyType:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
