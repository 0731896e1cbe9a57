/*
 * Binary codec for IntValueHolder objects, shared through one INSTANCE. Writing emits a single
 * field header with type byte 5 and id 1, followed by the int value. Reading stores field 1 into
 * the holder and skips any other field by its type. createObject supplies a fresh holder whatever
 * the field id.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class TradeMessageCodec extends BinaryObjectReader {
	public static final TradeMessageCodec INSTANCE = new TradeMessageCodec();

	@Override
	public void write(BusWriter binaryWriter, Object value) {
		writeFields(binaryWriter, (IntValueHolder) value);
	}

	public void writeBody(IntValueHolder intValueHolder) {}

	@Override
	public int sizeOf() {
		return 68;
	}

	public void writeFields(BusWriter binaryWriter, IntValueHolder intValueHolder) {
		binaryWriter.writeFieldHeader((byte) 5, 1);
		binaryWriter.writeInt(intValueHolder.getValue());
	}

	@Override
	public void finishObject(Object value) {
		writeBody((IntValueHolder) value);
	}

	@Override
	public void readField(BinaryBusReader binaryBusReader, Object value, byte fieldType, int fieldId, int fieldSize) throws BusBufferException {
		readField(binaryBusReader, (IntValueHolder) value, fieldType, fieldId, fieldSize);
	}

	public void readField(BinaryBusReader binaryBusReader, IntValueHolder intValueHolder, byte fieldType, int fieldId, int fieldSize) throws BusBufferException {
		switch (fieldId) {
			case 1:
				intValueHolder.setValue(binaryBusReader.readInt());
				break;
			default:
				// Skipping unknown ids by their type keeps the reader positioned at the next
				// field, so a message carrying extra fields still decodes field 1.
				skipField(binaryBusReader, fieldType);
		}
	}

	@Override
	public IntValueHolder createObject(int fieldId) {
		return new IntValueHolder();
	}
}
