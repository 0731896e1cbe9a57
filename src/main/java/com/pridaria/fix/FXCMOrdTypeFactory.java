/*
 * Maps order type codes of one to three letters to their constants; each Adaptor records itself in
 * cCodes when the class initializes, and toCode returns the constant for a code or null.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field FXCMOrdType, by code.
 */
public class FXCMOrdTypeFactory {

	/**
	 * Filled by the constructors of the constants below, so it has to be declared first.
	 */
	private final static Map cCodes = new HashMap();

	/**
	 * Codes are distinct keys, not prefixes: "O" is OPEN and "OQ" is OPEN_REQUOTE.
	 */
	public final static IFXCMOrdType OPEN = new Adaptor("O","Open");
	public final static IFXCMOrdType CLOSE = new Adaptor("C","Close");
	public final static IFXCMOrdType STOP = new Adaptor("S","Stop");
	public final static IFXCMOrdType LIMIT = new Adaptor("L","Limit");
	/**
	 * Entry types put the letter of the base type first: S and L become SE and LE.
	 */
	public final static IFXCMOrdType ENTRY_STOP = new Adaptor("SE","Entry stop");
	public final static IFXCMOrdType ENTRY_LIMIT = new Adaptor("LE","Entry limit");
	public final static IFXCMOrdType OPEN_REQUOTE = new Adaptor("OQ","Open requote");
	public final static IFXCMOrdType CLOSE_REQUOTE = new Adaptor("CQ","Close requote");
	public final static IFXCMOrdType OPEN_MARKET = new Adaptor("OM","Open market");
	public final static IFXCMOrdType CLOSE_MARKET = new Adaptor("CM","Close market");
	public final static IFXCMOrdType OPEN_RANGE = new Adaptor("OR","Open range");
	public final static IFXCMOrdType CLOSE_RANGE = new Adaptor("CR","Close range");
	public final static IFXCMOrdType OPEN_LIMIT = new Adaptor("OL","Open limit");
	public final static IFXCMOrdType CLOSE_LIMIT = new Adaptor("CL","Close limit");
	public final static IFXCMOrdType OPEN_PHONE = new Adaptor("OP","Open phone");
	public final static IFXCMOrdType CLOSE_PHONE = new Adaptor("CP","Close phone");
	public final static IFXCMOrdType MARGIN_CALL = new Adaptor("M","Margin call");
	public final static IFXCMOrdType EQUITY_STOP = new Adaptor("E","Equity stop");
	public final static IFXCMOrdType TRAILING_STOP = new Adaptor("ST","Trailing stop");
	public final static IFXCMOrdType TRAILING_LIMIT = new Adaptor("LT","Trailing limit");
	/**
	 * STE and LTE extend the trailing codes ST and LT with E; RTE is the trailing form of RE.
	 */
	public final static IFXCMOrdType STOP_TRAILING_ENTRY = new Adaptor("STE","Stop trailing entry");
	public final static IFXCMOrdType LIMIT_TRAILING_ENTRY = new Adaptor("LTE","Limit trailing entry");
	public final static IFXCMOrdType RANGE_ENTRY = new Adaptor("RE","Range entry");
	public final static IFXCMOrdType RANGE_TRAILING_ENTRY = new Adaptor("RTE","Range trailing entry");
	public final static IFXCMOrdType RFQ = new Adaptor("RFQ","Request for quote");

	public static IFXCMOrdType toCode(String theCode) {
		// The match is exact and case-sensitive: toCode("SE") gives ENTRY_STOP, while toCode("se")
		// gives null.
		return (IFXCMOrdType)cCodes.get(theCode);
	}

	public static class Adaptor extends ACode implements IFXCMOrdType {

		public Adaptor(String theCode, String theLabel) {
			super(theCode, theLabel, theLabel);
			// A later Adaptor with the same code would replace the earlier one in the map.
			cCodes.put(theCode,this);
		}

		/**
		 * Identity comparison, since each code has one registered instance.
		 */
		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public String toString(){
			return new StringBuffer()
				.append("FXCMOrdType:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
