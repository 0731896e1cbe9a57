/*
 * Maps order status codes to constants that also carry a bit mask of state flags; each Adaptor
 * registers under its code when constructed, and toCode finds it by string code or returns null.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the FIX field FXCMOrdStatus, by code.
 */
public class FXCMOrdStatusFactory {

	private final static Map cCodes = new HashMap();

	// mode bit flags: 1 = active, 2 = deleted, 4 = inactive, 8 = initial
	public final static IFXCMOrdStatus WAITING = new Adaptor("W","Waiting",9);
	/**
	 * Mode 1 sets only the active bit; INPROCESS through PENDING_CANCEL_CALCULATED share it.
	 */
	public final static IFXCMOrdStatus INPROCESS = new Adaptor("P","In process",1);
	public final static IFXCMOrdStatus DEALER_INTERVENTION = new Adaptor("I","Dealer intervention",1);
	public final static IFXCMOrdStatus REQUOTED = new Adaptor("Q","Requoted",1);
	public final static IFXCMOrdStatus EXECUTING = new Adaptor("E","Executing",1);
	public final static IFXCMOrdStatus PEDNING_CALCULATED = new Adaptor("U","Pending calculated",1);
	public final static IFXCMOrdStatus PENDING_CANCEL = new Adaptor("S","Pending cancel",1);
	public final static IFXCMOrdStatus PENDING_CANCEL_CALCULATED = new Adaptor("G","Pending cancel calculated",1);
	/**
	 * Mode 2: cancelled, rejected and expired orders test as deleted and not active.
	 */
	public final static IFXCMOrdStatus CANCELLED = new Adaptor("C","Cancelled",2);
	public final static IFXCMOrdStatus REJECTED = new Adaptor("R","Rejected",2);
	public final static IFXCMOrdStatus EXPIRED = new Adaptor("T","Expired",2);
	/**
	 * Mode 4: only isInactive is true.
	 */
	public final static IFXCMOrdStatus EXECUTED = new Adaptor("F","Executed",4);

	public static IFXCMOrdStatus toCode(String theCode) {
		return (IFXCMOrdStatus)cCodes.get(theCode);
	}

	public static class Adaptor extends ACode implements IFXCMOrdStatus {

		/**
		 * Bit mask read by the is* tests; one status can set several bits, as WAITING's 9 is
		 * active (1) plus initial (8).
		 */
		int mMode;

		public Adaptor(String theCode, String theLabel, int theMode) {
			super(theCode, theLabel, theLabel);
			mMode = theMode;
			cCodes.put(theCode,this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public boolean isActive() {
			// Tests one bit: WAITING has 9 & 1 = 1, so true; EXECUTED has 4 & 1 = 0, so false.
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
				.append("FXCMOrdStatus:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
