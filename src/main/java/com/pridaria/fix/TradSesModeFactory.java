/*
 * Holds the trading-session mode constants. Each one is keyed by the decimal string of its integer
 * code, and each Adaptor adds itself to cModes when constructed, so cModes must be declared above
 * the constants.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

public class TradSesModeFactory {
	
	private final static Map cModes = new HashMap();

	public final static ITradSesMode TESTING = new Adaptor(1,"Testing");		
	public final static ITradSesMode SIMULATED = new Adaptor(2,"Simulated");
	public final static ITradSesMode PRODUCTION = new Adaptor(3,"Production");		
	
	
	/**
	 * Converts the int to the same string key the constructor stored, so toCode(2) yields
	 * SIMULATED and toCode(0) yields null.
	 */
	public static ITradSesMode toCode(int theCode) {
		return (ITradSesMode)cModes.get(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements ITradSesMode {

		public Adaptor(int theCode, String theLabel) {
			super(String.valueOf(theCode), theLabel, theLabel);
			cModes.put(String.valueOf(theCode),this);
		}
		
		public boolean equals(Object theObject) {
			return this == theObject;
		}
		
		public String toString(){
			return new StringBuffer()
				.append("TradSesMode:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
