/*
 * Reads and writes ClientData as a sequence of numbered fields, each preceded by a type byte.
 * writeFields emits ids 1 to 8 in a fixed order, and readField dispatches on the id, so the two
 * must agree on which id maps to which property. The shared INSTANCE is handed to the bus reader
 * and writer, and nested account rights and margin data go through their own serializers.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.clientdata.MarginComputedAt;

public class ClientDataSerializer extends BinaryObjectReader<ClientData> {
	
	public static final ClientDataSerializer INSTANCE = new ClientDataSerializer();

	@Override
	public void write(BusWriter writer, ClientData obj) throws BusBufferException {
		writeFields(writer, obj);
	}

	@Override
	public int sizeOf() {
		return 24;
	}

	@Override
	public void finishObject(ClientData obj) {
		clear(obj);
	}

	@Override
	public void readField(BinaryBusReader reader, ClientData obj, byte type, int id, int size) throws BusBufferException {
		// Each case id mirrors a header written in writeFields. Unknown ids are passed to
		// skipField, which lets data with extra fields still be read.
		switch (id) {
			case 0x01: obj.setCounterpartName(reader.readString()); break;
			case 0x02: obj.setCounterpartId(reader.readInt()); break;
			case 0x03: obj.setUserName(reader.readString()); break;
			case 0x04: {
				// For field 4, size is the element count written by writeArrayHeader, so exactly
				// that many AccountRights objects are read.
				int i = 0, count = size;
				AccountRights[] val = new AccountRights[size];
				while (i < count) {
					val[i ++] = reader.readObject(AccountAccessSerializer.INSTANCE);
				}
				obj.setAccountsRights(val);
				break;				
			}
			case 0x05: obj.setTracksAreEnabled(reader.readBoolean()); break;
			case 0x06: obj.setMaximumOrderSize(reader.readDouble()); break;
			// The byte is mapped back through MarginComputedAt.fromId, the inverse of
			// getMarginAtID used when writing.
			case 0x07: obj.setMarginComputedAt(MarginComputedAt.fromId(reader.readByte())); break;
			case 0x08: 
			{
				MarginRequirement val = reader.readObject(MarginRequirementSerializer.INSTANCE);
				obj.setCounterpartData(val);
				break;				
			}
			
			default:
				skipField(reader, type);
				break;
		}
	}

	@Override
	public ClientData createObject(int uid) {
		return new ClientData();
	}

	/**
	 * The type byte in each header matches the value that follows it: for example 8 before
	 * strings, 5 before the int, 9 before objects and arrays of objects.
	 */
	public void writeFields(BusWriter writer, ClientData obj) throws BusBufferException {
		writer.writeFieldHeader((byte) 8, 0x1);
		writer.writeString(obj.getCounterpartName());
		
		writer.writeFieldHeader((byte) 5, 0x2);
		writer.writeInt(obj.getCounterpartId());
		
		writer.writeFieldHeader((byte) 8, 0x3);
		writer.writeString(obj.getUserName());
		
		// A null or empty rights array writes no field 4 at all, so a reader never calls
		// setAccountsRights for it.
		if (obj.getAccountsRights() != null && obj.getAccountsRights().length > 0) {
			writer.writeArrayHeader((byte) 9, 0x4, obj.getAccountsRights().length);
			
			for (int i = 0; i < obj.getAccountsRights().length; i ++) {
				writer.writeObject(obj.getAccountsRights()[i], AccountAccessSerializer.INSTANCE);
			}
		}
		
		writer.writeFieldHeader((byte) 0, 0x5);
		writer.writeBoolean(obj.isTracksAreEnabled());
		
		writer.writeFieldHeader((byte) 6, 0x6);
		writer.writeDouble(obj.getMaximumOrderSize());
		
		writer.writeFieldHeader((byte) 1, 0x7);
		// getMarginComputedAt() must be non-null here, otherwise the call throws a
		// NullPointerException.
		writer.writeByte(obj.getMarginComputedAt().getMarginAtID());
		
		// Field 8 is written only when counterpart data exists, and the reader then leaves that
		// property untouched.
		if (obj.getCounterpartData() != null) {
			writer.writeFieldHeader((byte) 9, 0x8);
			writer.writeObject(obj.getCounterpartData(), MarginRequirementSerializer.INSTANCE);
		}
	}
	
	public void clear(ClientData obj) {
		
	}
	
}
