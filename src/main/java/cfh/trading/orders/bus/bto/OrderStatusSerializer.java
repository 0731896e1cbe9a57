/*
 * Reads and writes an OrderStatus as numbered binary fields, with the order going through
 * OrderSerializer. finishObject runs validate, which rejects a status whose code is missing or
 * cannot be mapped by fromCode. writeStatus sends the code and the command id every time, and
 * sends the order, details and details code only when they are set.
 */
package cfh.trading.orders.bus.bto;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.Order;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;
import unnamed.OrderSerializer;

public class OrderStatusSerializer extends BinaryObjectReader {

	public static final OrderStatusSerializer INSTANCE = new OrderStatusSerializer();

	@Override
	public int sizeOf () {
		return 9;
	}

	@Override
	public void finishObject (Object v) throws BusBufferException {
		validate ((OrderStatus) v);
	}

	@Override
	public void readField (BinaryBusReader in, Object v, byte tp, int f, int sz)
			throws BusBufferException {
		readField (in, (OrderStatus) v, tp, f, sz);		
	}

	@Override
	public void write (BusWriter out, Object objectToWrite)
			throws BusBufferException {
		writeStatus (out, (OrderStatus) objectToWrite);
	}

	public void validate (OrderStatus v) throws BusBufferException {
		//validate message 
		if (v.code == null) {
			throw new BusBufferException ("Error in parsing the order status message. No valid status code"); 
		}	
	}

	public void readField (
		BinaryBusReader in, OrderStatus v, byte tp, int f, int sz)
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
				OrderStatus.OrderStatusCode t = OrderStatus.OrderStatusCode.fromCode (in.readByte ());
				v.code = t;
			}
			break;
		case 3:
			{
				String s = in.readString ();
				v.details = s;
			}			
			break;
		case 4:
			{
				int i = in.readInt ();
				v.orderCommandId = i;
			}	
			break;
		case 5:
			{
				byte b = in.readByte ();
				// The byte is widened with its sign, so a sent -1 comes back as -1. Because the
				// writer casts to byte, only values from -128 to 127 survive; a details code of
				// 300 is sent as 44.
				v.detailsCode = b;
			}	
			break;
		default:
		    skipField(in, tp);
		}
	}

	@Override
	public OrderStatus createObject(int typeId) {
		return new OrderStatus ();
	}

	public void writeStatus (BusWriter out, OrderStatus v) throws BusBufferException {
	    if (v.order != null) {
	        out.writeFieldHeader ((byte) 9, 1);
	        out.writeObject (v.order, OrderSerializer.INSTANCE);
	    }	
		out.writeFieldHeader ((byte) 1, 2);
		// code must be non-null here, since getValue is called without a check.
		out.writeByte (v.code.getValue ());

		if (v.details != null) {
			out.writeFieldHeader ((byte) 8, 3);
			out.writeString (v.details);
		}

		out.writeFieldHeader ((byte) 5, 4);
		// Always written, so a status read back carries the sender's orderCommandId, or -1 if it
		// was never set.
		out.writeInt (v.getOrderCommandId ());
		
		if (v.detailsCode != OrderStatus.defaultDetailsCode) {
		    out.writeFieldHeader ((byte) 1, 5);
		    out.writeByte ((byte) v.detailsCode);
		}
	}
}
