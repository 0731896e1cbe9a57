/*
 * Reads and writes MarginComputedUpdate objects as numbered binary fields. readField sets one
 * property per field number it is handed, and writeUpdate sends fields 1 to 6 on every call and
 * the rest only when they are not at their null, -1 or NaN "unset" values. On the reading side an
 * omitted field keeps the value of a fresh object, so most sentinel values come back unchanged
 * without being sent. Nested net positions go through QuoteSerializer and risk-control records
 * through RiskControlCodec, and the class keeps no instance state, so the shared INSTANCE serves
 * every caller.
 */
package cfh.trading.margins.bus.bto;

import cfh.trading.bus.io.binary.BusBufferException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;
import unnamed.QuoteSerializer;
import unnamed.NetPositionEntry;
import unnamed.RiskControlCodec;
import unnamed.BaseValueRecord;

public class MarginComputedUpdateSerializer extends BinaryObjectReader {

	public static final MarginComputedUpdateSerializer INSTANCE = new MarginComputedUpdateSerializer();

	@Override
	public int sizeOf() {
		return 39;
	}

	@Override
	public void finishObject(Object v) {
		// validate checks nothing, so an update whose status or update type came from an unknown
		// code is accepted exactly as read.
		validate ((MarginComputedUpdate) v);
	}

	@Override
	public void readField(BinaryBusReader in, Object v, byte tp, int f, int sz)
			throws BusBufferException {
		readField (in, (MarginComputedUpdate) v, tp, f, sz);		
	}

	@Override
	public void write(BusWriter out, Object objectToWrite)
			throws BusBufferException {
		writeUpdate (out, (MarginComputedUpdate) objectToWrite);
	}

	public void validate (MarginComputedUpdate v) {
		// nothing to validate
	}

	public void readField (
		BinaryBusReader in, MarginComputedUpdate v, byte tp, int f, int sz)
			throws BusBufferException {
		// f is the field number that writeUpdate put in each header, and each case is chosen by
		// number alone, which is why field 20 can arrive before field 19.
		switch (f) {
		case 1:
			{
				double d = in.readDouble ();
				v.setMarginComputed (d);
			}
			break;
		case 2:
			{
				int i = in.readInt ();
				v.setEntityId (i);
			}
			break;
		case 3:
			{
				boolean b = in.readBoolean ();
				v.setAccountLvl (b);
			}
			break;
		case 4:
			{
				double d = in.readDouble ();
				v.setRatio (d);
			}
			break;
		case 5:
			{
				double d = in.readDouble ();
				v.setAvailableToTrade (d);
			}
			break;
		case 6:
			{
				int i = in.readInt ();
				v.setCurrentLevel (i);
			}
			break;
		case 7:
			{
				// fromCode looks the byte up in the map that the enum constants fill, so an
				// unknown byte gives null, and writeUpdate then leaves field 7 out if the update
				// is sent on.
				MarginComputedUpdate.MarginComputedStatusCode t = MarginComputedUpdate.MarginComputedStatusCode.fromCode (in.readByte ());
				v.setStatusCode (t);
			}
			break;
		case 8:
			{
				String s = in.readString ();
				v.setDetails (s);
			}
			break;
		case 9:
			{
				double d = in.readDouble ();
				v.setOpenPL (d);
			}
			break;
		case 10:
			{
				double d = in.readDouble ();
				v.setClosedPL (d);
			}
			break;
		case 11:
			{
				double d = in.readDouble ();
				v.setBalance (d);
			}
			break;
		case 12:
			{
				double d = in.readDouble ();
				v.setNonCashCollateral (d);
			}
			break;
		case 13:
			{
				double d = in.readDouble ();
				v.setNetOpenPosition (d);
			}
			break;
		case 14:
			{
				double d = in.readDouble ();
				v.setCreditLimitNOP (d);
			}
			break;
		case 15:
			{
				int i = in.readInt ();
				v.setIndex (i);
			}
			break;
		case 16:
			// d is declared at switch-block level, not inside braces, and case 17 reuses it;
			// wrapping this case in braces or deleting it would leave case 17 with no declaration.
			double d = in.readDouble ();
			v.setRoll(d);
			break;
		case 17:
			d = in.readDouble ();
			v.setPendingFees(d);
			break;
		case 18:
			{
				// sz is the element count from the array header; a negative count is rejected, and
				// zero gives an empty array rather than null.
				checkArraySize (sz);
				List<NetPositionEntry> items = new ArrayList<NetPositionEntry> ();
				for (int i = 0; i < sz; i++) {
					NetPositionEntry item = (NetPositionEntry) in.readObject (QuoteSerializer.INSTANCE);
					items.add (item);
				}
				NetPositionEntry[] e = items.toArray (new NetPositionEntry[items.size ()]);
				v.setNetPositions (e);
			}
			break;
		case 19:
			byte code = in.readByte ();
			// fromCode returns null for any byte outside 0 to types.length - 1, so an unknown type
			// replaces the SNAPSHOT default with null.
			MarginComputedUpdateType itemValue = MarginComputedUpdateType.fromCode (code);
			v.setUpdateType (itemValue);
			break;
		case 20:
			checkArraySize (sz);
			List l = new ArrayList ();
			for (int i = 0; i < sz; i++) {
				BaseValueRecord item = RiskControlCodec.readMessage (in);
				l.add (item);
			}		
			v.setRiskControlUpdates(l);
			break;
		default:
			// possible future expansion by extra fields
			skipField(in, tp);
		}

	}

	private static void checkArraySize (int sz) throws BusBufferException {
		if (sz < 0) {
			throw new BusBufferException ("Invalid array size: " + sz);
		}
	}

	@Override
	public MarginComputedUpdate createObject(int typeId) {
		return new MarginComputedUpdate ();
	}

	public void writeUpdate (BusWriter out, MarginComputedUpdate v) throws BusBufferException {
		
		out.writeFieldHeader ((byte) 6, 1);
		out.writeDouble (v.getMarginComputed ());
		
		out.writeFieldHeader ((byte) 5, 2);
		out.writeInt (v.getEntityId ());
		
		out.writeFieldHeader ((byte) 0, 3);
		out.writeBoolean (v.getAccountLvl ());
		
		out.writeFieldHeader ((byte) 6, 4);
		out.writeDouble (v.getRatio ());
		
		out.writeFieldHeader ((byte) 6, 5);
		out.writeDouble (v.getAvailableToTrade ());
		
		out.writeFieldHeader ((byte) 5, 6);
		out.writeInt (v.getCurrentLevel ());
		
		// The constructor sets statusCode, so this test fails only after it was set to null, for
		// example by case 7 reading an unknown byte.
		if (v.getStatusCode () != null) {
			out.writeFieldHeader ((byte) 1, 7);
			out.writeByte (v.getStatusCode ().getValue ());
		}
		
		if (v.getDetails() != null) {
			out.writeFieldHeader ((byte) 8, 8);
			out.writeString (v.getDetails ());
		}			
		
		// An exact comparison with -1 is the "unset" test for fields 9 to 13. A real value of -1.0
		// is not sent, but the reader keeps the -1 that a new object starts with, so the value
		// still round-trips.
		if (v.getOpenPL () != -1){
			out.writeFieldHeader ((byte) 6, 9);
			out.writeDouble (v.getOpenPL ());	
		}
		
		if (v.getClosedPL () != -1){
			out.writeFieldHeader ((byte) 6, 10);
			out.writeDouble (v.getClosedPL ());	
		}
		
		if (v.getBalance () != -1){
			out.writeFieldHeader ((byte) 6, 11);
			out.writeDouble (v.getBalance ());	
		}
		
		if (v.getNonCashCollateral () != -1){
		    out.writeFieldHeader ((byte) 6, 12);
		    out.writeDouble (v.getNonCashCollateral ());
		}
		
		if (v.getNetOpenPosition() != -1){
			out.writeFieldHeader ((byte) 6, 13);
			out.writeDouble (v.getNetOpenPosition ());	
		}
		
		// NaN marks fields 14, 16 and 17 as unset. isNaN is needed because NaN != NaN is always
		// true, so a != test would send these fields every time.
		if (! Double.isNaN (v.getCreditLimitNOP ())) {
			out.writeFieldHeader ((byte) 6, 14);
			out.writeDouble (v.getCreditLimitNOP ());
		}
		
	    if (v.getIndex() != -1) {
	        out.writeFieldHeader ((byte) 5, 15);
	        out.writeInt (v.getIndex ());
	    }
	    
	    if (! Double.isNaN (v.getRoll ())){
	    	out.writeFieldHeader ((byte) 6, 16);
	    	out.writeDouble (v.getRoll ());	
	    }
	    
	    if (! Double.isNaN (v.getPendingFees ())){
	    	out.writeFieldHeader ((byte) 6, 17);
	    	out.writeDouble (v.getPendingFees ());
	    }	 
	    
	    // A null array and an empty array both leave out field 18, so an empty array is read back
	    // as null.
	    if (v.getNetPositions () != null && v.getNetPositions ().length > 0) {
	    	out.writeArrayHeader ((byte) 9, 18, v.getNetPositions ().length);
	    	for (int i = 0; i < v.getNetPositions ().length; i++) {
	    		out.writeObject (v.getNetPositions ()[i], QuoteSerializer.INSTANCE);
	    	}
	    }
	    
	    List riskControlNotifications = v.getRiskControlUpdates ();
	    if (riskControlNotifications != null && (riskControlNotifications.size () > 0)) {
			out.writeArrayHeader ((byte) 9, 20, v.getRiskControlUpdates ().size ());
			for (Iterator j = riskControlNotifications.iterator (); j.hasNext ();) {
				BaseValueRecord ri = (BaseValueRecord) j.next ();
				RiskControlCodec.writeMessage (out, ri);
			}
	    }
		
	    // updateType starts as SNAPSHOT, so this field is left out only after updateType was set
	    // to null.
	    if (v.getUpdateType () != null) {
	    	out.writeFieldHeader ((byte) 1, 19);
	    	out.writeByte (v.getUpdateType ().getUpdateType ());
	    }		
	}
	
}
