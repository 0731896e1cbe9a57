/*
 * Keeps the OrdStatus values as self-registering singletons, each carrying a bit mask that the
 * isActive, isDeleted, isInactive and isInitial tests read, so callers can classify a status
 * without comparing codes.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field OrdStatus, by code.
 */
public class OrdStatusFactory {

	/**
	 * Filled by each Adaptor constructor during class initialization, which is why it is declared
	 * before the constants.
	 */
	private final static Map cCodes = new HashMap();

	// mode bit flags: 1 = active, 2 = deleted, 4 = inactive, 8 = initial
	public final static IOrdStatus NEW = new Adaptor("0","New",9);
	public final static IOrdStatus PARTIALLY_FILLED = new Adaptor("1","Partially filled",1);
	public final static IOrdStatus FILLED = new Adaptor("2","Filled",4);
	public final static IOrdStatus DONE_FOR_DAY = new Adaptor("3","Done for day",4);
	public final static IOrdStatus CANCELLED = new Adaptor("4","Canceled",2);
	public final static IOrdStatus REPLACED = new Adaptor("5","Replaced",4);
	public final static IOrdStatus PENDING_CANCEL = new Adaptor("6","Pending cancel",1);
	public final static IOrdStatus STOPPED = new Adaptor("7","Stopped",4);
	public final static IOrdStatus REJECTED = new Adaptor("8","Rejected",2);
	public final static IOrdStatus EXPIRED = new Adaptor("C","Expired",2);

	public static IOrdStatus toCode(String theCode) {
		return (IOrdStatus)cCodes.get(theCode);
	}

	public static class Adaptor extends ACode implements IOrdStatus {

		int mMode;

		public Adaptor(String theCode, String theLabel, int theMode) {
			super(theCode, theLabel, theLabel);
			mMode = theMode;
			// Registering replaces any earlier value with the same code, so an Adaptor built later
			// with a listed code takes over toCode lookups for it.
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public boolean isActive() {
			// Each test checks one bit: NEW has mode 9 (1 + 8), so 9 & 1 = 1 makes it active and 9
			// & 8 = 8 makes it initial, while FILLED's mode 4 makes it inactive only.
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
				.append("OrdStatus:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
