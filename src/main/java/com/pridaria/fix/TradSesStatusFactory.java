/*
 * Holds the trading-session status constants, keyed by the string form of their integer code. Each
 * constant carries a bit mask that isActive, isDeleted, isInactive and isInitial test.
 * Constructing an Adaptor stores it in cStatus, which is why the map is declared before the
 * constants.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

public class TradSesStatusFactory {
	
	private final static Map cStatus = new HashMap();

	// mode bit flags: 1 = active, 2 = deleted, 4 = inactive, 8 = initial
	public final static ITradSesStatus UNKNOWN = new Adaptor(0,"Unknown",0);
	public final static ITradSesStatus HALTED = new Adaptor(1,"Halted",4);
	public final static ITradSesStatus OPEN = new Adaptor(2,"Open",1);		
	public final static ITradSesStatus CLOSED = new Adaptor(3,"Closed",4);		
	/**
	 * Mode 12 is 8 plus 4, so Pre-Open reports both initial and inactive.
	 */
	public final static ITradSesStatus PREOPEN = new Adaptor(4,"Pre-Open",12);
	public final static ITradSesStatus PRECLOSE = new Adaptor(5,"Pre-Close",1);
	/**
	 * Mode 6 sets the deleted and inactive bits, while UNKNOWN's mode of 0 makes every test return
	 * false.
	 */
	public final static ITradSesStatus REQUESTREJECTED = new Adaptor(6,"Request Rejected",6);		
	
	/**
	 * Returns null for a code with no constant, such as 7.
	 */
	public static ITradSesStatus toStatus(int theCode){
		return (ITradSesStatus)cStatus.get(String.valueOf(theCode));
	}
	
	public static class Adaptor extends ACode implements ITradSesStatus {
		int mMode;
		
		public Adaptor(int theCode, String theLabel, int theMode) {
			super(String.valueOf(theCode), theLabel, theLabel);
			mMode = theMode;
			cStatus.put(String.valueOf(theCode),this);
		}
		
		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public boolean isActive() {
			return ((mMode & 1) > 0);
		}

		public boolean isDeleted() {
			return ((mMode & 2) > 0);
		}

		public boolean isInactive() {
			return ((mMode & 4) > 0);
		}

		public boolean isInitial() {
			return ((mMode & 8) > 0);
		}
		
		public String toString(){
			return new StringBuffer()
				.append("TradSesStatus:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
		
	}
}
