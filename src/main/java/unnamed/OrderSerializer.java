/*
 * Converts Order objects to and from a binary bus format in which each value follows a field
 * header. On read, every field id is dispatched to the matching Order setter, and ids it does not
 * know are skipped using their type code. On write, each field is emitted with a header pairing a
 * type byte with the field id. The code pairs 5 with ints, 8 with strings, 1 with byte enum codes,
 * 6 with doubles, 13 with date-times and 0 with the boolean. Read and write share the INSTANCE
 * singleton, which holds no state.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.Order;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class OrderSerializer extends BinaryObjectReader {

	public static final OrderSerializer INSTANCE = new OrderSerializer();
	
	@Override
	public int sizeOf() {
		return 7;
	}

	@Override
	public Order createObject(int size) {
		// The size hint is ignored; fields are filled in afterwards by readField.
		return new Order();
	}

	@Override
	public void readField(BinaryBusReader reader, Object emmm, byte typeCode, int fieldId, int count) throws BusBufferException {
		readOrderField(reader, (Order)emmm, typeCode, fieldId, count);
	}

	public void readOrderField(BinaryBusReader reader, Order o, byte typeCode, int fieldId, int count) throws BusBufferException {
		switch(fieldId) {
			// Each case must read exactly the value type that writeOrder pairs with that id, or
			// the reader loses its place in the buffer.
			case 1: o.setOrderId(reader.readInt()); break;
			case 2: o.setAccountId(reader.readInt()); break;
			case 3: o.setClientOrderId(reader.readString()); break;
			case 4: o.setType(Order.OrderType.fromCode(reader.readByte())); break;
			case 5: o.setSide(Order.OrderSide.fromCode(reader.readByte())); break;
			case 6: o.setInstrumentId(reader.readInt()); break;
			// Going through String.valueOf keeps the shortest decimal form of the double, so 0.1
			// becomes the BigDecimal 0.1 rather than the long binary expansion that new
			// BigDecimal(double) would give.
			case 7: o.setAmount(new BigDecimal(String.valueOf(reader.readDouble()))); break;
			case 8: o.setPrice(new BigDecimal(String.valueOf(reader.readDouble()))); break;
			case 9: o.setDuration(Order.OrderDuration.fromCode(reader.readByte())); break;
			case 10: o.setExpiry(new Timestamp(reader.readUnsignedLong())); break;
			case 11: o.setOrderTime(new Timestamp(reader.readUnsignedLong())); break;
			case 12: o.setFilled(new BigDecimal(String.valueOf(reader.readDouble()))); break;
			case 13: o.setAvgPrice(new BigDecimal(String.valueOf(reader.readDouble()))); break;
			case 14: o.setParentSide(Order.OrderSide.fromCode(reader.readByte())); break;
			case 15: o.setPriceLevel2(new BigDecimal(String.valueOf(reader.readDouble()))); break;
			case 16: o.setStopPrice(new BigDecimal(String.valueOf(reader.readDouble()))); break;
			case 17: o.setLimitPrice(new BigDecimal(String.valueOf(reader.readDouble()))); break;
			case 18: o.setContingentType(Order.OrderContingentType.fromCode(reader.readByte())); break;
			case 19: o.setTrack(reader.readInt()); break;
			case 20: o.setAppId(reader.readInt()); break;
			case 21: o.setRelatedOrder1(reader.readInt()); break;
			case 22: o.setRelatedOrder2(reader.readInt()); break;
			case 23: o.setRelatedToPosition(reader.readBoolean()); break;
			case 24: o.setExtClientId(reader.readString()); break;
			// Unlike the other amounts, the trail amount stays a plain double.
			case 25: o.setTrailAmount(reader.readDouble()); break;
			case 26: o.setTrailPrice(new BigDecimal(String.valueOf(reader.readDouble()))); break;
			// Unknown ids are consumed by type code, so fields this reader does not know do not
			// break decoding of the rest.
			default: skipField(reader, typeCode);
		}
	}

	@Override
	public void finishObject(Object o) {
		clearOrder((Order)o);
	}
	
    public void clearOrder(Order o) {
    }

    @Override
    public void write(BusWriter writer, Object o) {
    	writeOrder(writer, (Order)o);
    }

	/**
	 * Fields written without a null check dereference their getters, so amount, order time,
	 * filled, average price and price level 2 must be non-null. Optional fields are left out when
	 * null, and the reader then leaves them at the Order defaults.
	 */
	public void writeOrder(BusWriter writer, Order o) {
		writer.writeFieldHeader((byte) 5, 1);
		writer.writeInt(o.getOrderId());
		
		writer.writeFieldHeader((byte) 5, 2);
		writer.writeInt(o.getAccountId());
		
		if(o.getClientOrderId() != null) {
			writer.writeFieldHeader((byte) 8, 3);
			writer.writeString(o.getClientOrderId());
		}
		
		if(o.getType() != null) {
			writer.writeFieldHeader((byte) 1, 4);
			writer.writeByte(o.getType().getCode());
		}
		
		if(o.getSide() != null) {
			writer.writeFieldHeader((byte) 1, 5);
			writer.writeByte(o.getSide().getCode());
		}
		
		writer.writeFieldHeader((byte) 5, 6);
		writer.writeInt(o.getInstrumentId());
		
		writer.writeFieldHeader((byte) 6, 7);
		writer.writeDouble(o.getAmount().doubleValue());
		
		writer.writeFieldHeader((byte) 6, 8);
		writer.writeDouble(o.getPriceValue());
		
		if(o.getDuration() != null) {
			writer.writeFieldHeader((byte) 1, 9);
			writer.writeByte(o.getDuration().getCode());
		}
		
		if(o.getExpiry() != null) {
			writer.writeFieldHeader((byte) 13, 10);
			writer.writeDateTime(o.getExpiry().getTime());
		}
		
		writer.writeFieldHeader((byte) 13, 11);
		writer.writeDateTime(o.getOrderTime().getTime());
		
		writer.writeFieldHeader((byte) 6, 12);
		writer.writeDouble(o.getFilled().doubleValue());
		
		writer.writeFieldHeader((byte) 6, 13);
		writer.writeDouble(o.getAvgPrice().doubleValue());
		
		if(o.getParentSide() != null) {
			writer.writeFieldHeader((byte) 1, 14);
			writer.writeByte(o.getParentSide().getCode());
		}
		
		writer.writeFieldHeader((byte) 6, 15);
		writer.writeDouble(o.getPriceLevel2().doubleValue());
		
		writer.writeFieldHeader((byte) 6, 16);
		writer.writeDouble(o.getStopPriceValue());
		// Field 26 is written out of id order; this works because the reader dispatches on each id
		// rather than on position.
		writer.writeFieldHeader((byte) 6, 26);
		writer.writeDouble(o.getTrailPriceValue());
		
		writer.writeFieldHeader((byte) 6, 17);
		writer.writeDouble(o.getLimitPriceValue());
		
		if(o.getContingentType() != null) {
			writer.writeFieldHeader((byte) 1, 18);
			writer.writeByte(o.getContingentType().getCode());
		}
		
		writer.writeFieldHeader((byte) 5, 19);
		writer.writeInt(o.getTrack());
		
		if(o.getAppId() != null) {
			writer.writeFieldHeader((byte) 5, 20);
			writer.writeInt(o.getAppId());
		}
		
		if(o.getRelatedOrder1() != null) {
			writer.writeFieldHeader((byte) 5, 21);
			writer.writeInt(o.getRelatedOrder1());
		}
		
		if(o.getRelatedOrder2() != null) {
			writer.writeFieldHeader((byte) 5, 22);
			writer.writeInt(o.getRelatedOrder2());
		}
		
		writer.writeFieldHeader((byte) 0, 23);
		writer.writeBoolean(o.isRelatedToPosition());
		
		// Only positive trail amounts are sent; zero or negative values are omitted entirely.
		if(o.getTrailAmount() > 0D) {
			writer.writeFieldHeader((byte) 6, 25);
			writer.writeDouble(o.getTrailAmount());
		}
		
		if(o.getExtClientId() != null) {
			writer.writeFieldHeader((byte) 8, 24);
			writer.writeString(o.getExtClientId());
		}
	}
}
