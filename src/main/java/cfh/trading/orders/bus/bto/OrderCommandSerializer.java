/*
 * Reads and writes an OrderCommand as numbered binary fields, with the order nested through
 * OrderSerializer and the trade ids as an int array. readField sets one field per number, and
 * finishObject runs validate, which rejects a command whose code is missing or unknown.
 * writeCommand always sends order, code, command id and date, and sends user id and trade ids only
 * when present.
 */
package cfh.trading.orders.bus.bto;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.Order;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;
import unnamed.OrderSerializer;

public class OrderCommandSerializer extends BinaryObjectReader {

	public static final OrderCommandSerializer INSTANCE = new OrderCommandSerializer();

	@Override
	public int sizeOf () {
		return 12;
	}

	@Override
	public void finishObject (Object v) throws BusBufferException {
		validate ((OrderCommand) v);
	}

	@Override
	public void readField (BinaryBusReader in, Object v, byte tp, int f, int sz)
			throws BusBufferException {
		readField (in, (OrderCommand) v, tp, f, sz);		
	}

	@Override
	public void write (BusWriter out, Object objectToWrite)
			throws BusBufferException {
		writeCommand (out, (OrderCommand) objectToWrite);
	}

	public void validate (OrderCommand v) throws BusBufferException {
		//validate message 
		if (v.code == null) {
			// This catches both a missing field 2 and a byte that fromCode cannot map, because the
			// lookup in the code map returns null for an unknown key.
			throw new BusBufferException ("Error in parsing the order command message. No valid command code"); 
		}	
	}

	public void readField (
		BinaryBusReader in, OrderCommand v, byte tp, int f, int sz)
			throws BusBufferException {
		switch (f) {
		case 1:
			{
				Order t = (Order) in.readObject (OrderSerializer.INSTANCE);
				v.order = t;
			}
			break;
		case 2:
			{
				OrderCommand.OrderCommandCode t = OrderCommand.OrderCommandCode.fromCode (in.readByte ());
				v.code = t;
			}
			break;
		case 3:
			{
				int i = in.readInt ();
				v.commandId = i;
			}
			break;
		case 4:
			{
				Date datetime = in.readDateTime ();
				v.date = datetime;
			}
			break;
		case 5:
			{
				int i = in.readInt ();
				// A null userId is not written, so the object read back keeps its -1 default; for
				// example, a command sent with userId null arrives with -1.
				v.userId = i;
			}
			break;
		case 6:
			{
				checkArraySize (sz);
				List<Integer> items = new ArrayList<Integer> ();
				for (int i = 0; i < sz; i++) {
					int item = in.readInt ();
					items.add (item);
				}
				// The boxed list is copied into a plain int array; when sz is zero the result is
				// an empty array, not null.
				int[] ints = new int [items.size ()];
				for (int i = 0; i < ints.length; i++) {
					ints [i] = items.get (i);
				}
				v.tradeIds = ints;
			}	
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
	public OrderCommand createObject(int typeId) {
		return new OrderCommand ();
	}

	public void writeCommand (BusWriter out, OrderCommand v) throws BusBufferException {
		out.writeFieldHeader ((byte) 9, 1);
		out.writeObject (v.order, OrderSerializer.INSTANCE);
		out.writeFieldHeader ((byte) 1, 2);
		// code must be non-null here, since getValue is called without a check.
		out.writeByte (v.code.getValue ());
		
		out.writeFieldHeader ((byte) 5, 3);
		out.writeInt (v.getCommandId ());
		
		out.writeFieldHeader ((byte) 13, 4);
		out.writeDateTime (v.getDate ());

		if (v.getUserId () != null) {
		    out.writeFieldHeader ((byte) 5, 5);
		    out.writeInt (v.getUserId ());
		}
		
		// An empty trade id array is not sent, so it is read back as null.
		if (v.getTradeIds () != null && v.getTradeIds ().length > 0) {
			out.writeArrayHeader ((byte) 5, 6, v.getTradeIds ().length);
			for (int i = 0 ; i < v.getTradeIds ().length ; i++) {
				out.writeInt (v.getTradeIds ()[i]);
			}				
		}	
	}
	
}
