/*
 * Reads and writes an OrderCommandBatch as numbered binary fields: the orders as a nested object
 * array through OrderSerializer, the command id, the date, the command codes as a byte array, and
 * the user id. readField fills the public fields one field number at a time. writeBatch leaves out
 * both arrays when they are null or empty, so on reading those fields stay null.
 */
package cfh.trading.orders.bus.bto;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.Order;
import cfh.trading.orders.bus.bto.OrderCommand.OrderCommandCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;
import unnamed.OrderSerializer;

public class OrderCommandBatchSerializer extends BinaryObjectReader {

	public static final OrderCommandBatchSerializer INSTANCE = new OrderCommandBatchSerializer();

	@Override
	public int sizeOf () {
		return 40;
	}

	@Override
	public void finishObject (Object v) {
		// validate checks nothing, so a batch with null codes is accepted.
		validate ((OrderCommandBatch) v);
	}

	@Override
	public void readField (BinaryBusReader in, Object v, byte tp, int f, int sz)
			throws BusBufferException {
		readField (in, (OrderCommandBatch) v, tp, f, sz);		
	}

	@Override
	public void write (BusWriter out, Object objectToWrite)
			throws BusBufferException {
		writeBatch (out, (OrderCommandBatch) objectToWrite);
	}

	public void validate (OrderCommandBatch v) {
		// nothing to validate
	}

	public void readField (
		BinaryBusReader in, OrderCommandBatch v, byte tp, int f, int sz)
			throws BusBufferException {
		switch (f) {
		case 1:
			{
				// A negative count from the array header is rejected; a count of zero gives an
				// empty array.
				checkArraySize (sz);
				List<Order> items = new ArrayList<Order> ();
				for (int i = 0; i < sz; i++) {
					Order item = (Order) in.readObject (OrderSerializer.INSTANCE);
					items.add (item);
				}		
				v.orders = items.toArray (new Order[items.size ()]);
			}
			break;
		case 2:
			{
				int i = in.readInt ();
				v.commandId = i;
			}
			break;
		case 3:
			{
				Date datetime = in.readDateTime ();
				v.date = datetime;
			}
			break;
		case 4:
			{
				checkArraySize (sz);
				List<OrderCommandCode> items = new ArrayList<OrderCommandCode> ();
				OrderCommandCode command;
				for (int i = 0; i < sz; i++) {
					// An unknown byte is rejected, since writeBatch needs every element
					// non-null.
					byte code = in.readByte();
					command = OrderCommand.OrderCommandCode.fromCode(code);
					if (command == null) {
						throw new BusBufferException ("Unknown order command code: " + code);
					}
					items.add (command);
				}		
				v.codes = items.toArray (new OrderCommandCode[items.size ()]);
			}
			break;
		case 5:
		{
		    int i = in.readInt ();
		    v.userId = i;
		}
		break;
		default:
		    // Unknown field numbers are passed over by their type byte.
		    skipField(in, tp);
		}
	}

	private static void checkArraySize (int sz) throws BusBufferException {
		if (sz < 0) {
			throw new BusBufferException ("Invalid array size: " + sz);
		}
	}

	@Override
	public OrderCommandBatch createObject(int typeId) {
		return new OrderCommandBatch ();
	}
	
	
	public void writeBatch (BusWriter out, OrderCommandBatch v) throws BusBufferException {
		
		if (v.orders != null && v.orders.length > 0) {
			out.writeArrayHeader ((byte) 9, 1, v.orders.length);
			for (int i = 0 ; i < v.orders.length ; i++) {
				out.writeObject (v.orders[i], OrderSerializer.INSTANCE);
			}
		}
		
		// The command id is always written; a batch read without field 2 keeps -1.
		out.writeFieldHeader ((byte) 5, 2);
		out.writeInt (v.getCommandId ());
		
		out.writeFieldHeader ((byte) 13, 3);
		out.writeDateTime (v.getDate ());
		
		if (v.codes != null && v.codes.length > 0) {
			out.writeArrayHeader ((byte) 1, 4, v.codes.length);
			// Each element must be non-null, because getValue is called on every element without a
			// check.
			for (int i = 0 ; i < v.codes.length ; i++) {
				out.writeByte (v.codes[i].getValue ());
			}
		}
		
		// userId is a primitive int, so it is always sent, and it is 0 when never set.
		out.writeFieldHeader ((byte) 5, 5);
		out.writeInt (v.userId);
	}
}
