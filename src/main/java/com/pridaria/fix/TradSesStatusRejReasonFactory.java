/*
 * Holds the reasons a trading-session status request was rejected. Each Adaptor puts itself in
 * cReasons under the string of its integer code, and toCode maps an int back to that shared
 * instance.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

public class TradSesStatusRejReasonFactory {
	
	private final static Map cReasons = new HashMap();

	public final static ITradSesStatusRejReason UNKNOWN_SESSION = new Adaptor(1,"Unknown or Invalid TradingSessionID");
	public final static ITradSesStatusRejReason OTHER = new Adaptor(99,"Other");
	
	/**
	 * Only 1 and 99 are registered, so toCode(2) returns null.
	 */
	public static ITradSesStatusRejReason toCode(int theCode){
		return (ITradSesStatusRejReason)cReasons.get(String.valueOf(theCode));
	}

	public static class Adaptor extends ACode implements ITradSesStatusRejReason {

		public Adaptor(int theCode, String theLabel) {
			super(String.valueOf(theCode), theLabel, theLabel);
			cReasons.put(String.valueOf(theCode),this);
		}
		
		/**
		 * Identity comparison is enough because each code has a single instance.
		 */
		public boolean equals(Object theObject) {
			return this == theObject;
		}
		
		public String toString(){
			return new StringBuffer()
				.append("TradSesStatusRejReason:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
