/*
 * Reads and writes a RankedValue on the binary bus as numbered fields: value as field 1, kind as
 * field 2, an optional state byte as field 3 and index as field 4. Unknown field numbers are
 * skipped when reading.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class RankedValueSerializer extends BinaryObjectReader {

	public static final RankedValueSerializer instance = new RankedValueSerializer();
	
	@Override
	public void write(BusWriter w, Object o) {
		encodeFields(w, (RankedValue) o);
	}

	@Override
	public int sizeOf() {
		return 2;
	}

	@Override
	public void finishObject(Object o) {
		clearFields((RankedValue) o);
	}

	@Override
	public void readField(BinaryBusReader r, Object o, byte type, int fieldNumber, int size) throws BusBufferException {
		decodeField(r, (RankedValue) o, type, fieldNumber, size);
	}

	@Override
	public RankedValue createObject(int size) {
		return new RankedValue();
	}
	
	public void clearFields(RankedValue msg) {
	}
	
	public void decodeField(BinaryBusReader r, RankedValue msg, byte type, int fieldNumber, int size) throws BusBufferException
	{
		switch (fieldNumber) {
		case 1:
			msg.value = r.readDouble();
			break;
		case 2:
			msg.kind = r.readInt();
			break;
		case 3:
			msg.state = r.readByte();
			// A state below -1 read from the wire is clamped to -1, the value the writer treats as
			// unset. Decoded messages therefore never carry a state below -1.
			if(msg.state < -1) {
				msg.state = -1;
			}
			break;
		case 4:
			msg.index = r.readInt();
			break;
		default:
			skipField(r, type);
			break;
		}
	}

	public void encodeFields(BusWriter w, RankedValue msg)
	{
		w.writeFieldHeader((byte) 6, 1);
		w.writeDouble( msg.value );
		w.writeFieldHeader((byte) 5, 2);
		w.writeInt( msg.kind );
		// The state field is optional and omitted when unset (-1)
		if(msg.state != -1){
			w.writeFieldHeader((byte) 1, 3);
			w.writeByte(msg.state);
		}
		// The index is written through getIndex, while decoding assigns the index field directly.
		w.writeFieldHeader((byte) 5, 4);
		w.writeInt( msg.getIndex() );
	}
}
