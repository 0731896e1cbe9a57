/*
 * Template for reading one object from a bus reader. createObject makes the instance, readField
 * runs for each field while the reader reports isNullValue, and finishObject completes the
 * instance before it is returned. If createObject returns null, the method returns null at once
 * without reading any field.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public abstract class BinaryObjectReader<T> implements BusValueReader, BinaryWritable<T> {
	@Override
	public final Object readValue( BinaryBusReader reader, int count) throws BusBufferException {
		T value = createObject(count);
		if (value == null) {
			return null;
		}
		while (reader.isNullValue()) {
			readField(reader, value, reader.getTypeCode(), reader.getLength(), reader.getPosition());
		}

		finishObject(value);
		return value;
	}


	public abstract T createObject(int count);

	public abstract void readField( BinaryBusReader reader,  T value,  byte type,  int count,  int count2) throws BusBufferException;

	public abstract void finishObject( T value) throws BusBufferException;


	/**
	 * Reads and discards one value whose type is given by the code passed as count. Code 11 and
	 * any other unlisted code throw RuntimeException.
	 */
	public void skipField( BinaryBusReader reader,  byte count) throws BusBufferException {
		switch (count) {
			case 0:
				reader.readBoolean();
				break;
			case 1:
				reader.readByte();
				break;
			case 2:
				reader.readShort();
				break;
			case 3:
				reader.readChar();
				break;
			case 4:
				reader.readFloat();
				break;
			case 5:
				reader.readInt();
				break;
			case 6:
				reader.readDouble();
				break;
			case 7:
				reader.readLong();
				break;
			case 8:
				reader.readString();
				break;
			case 9:
				reader.<Object>readObject(UnknownMessageSerializer.INSTANCE);
				break;
			case 10:
				reader.readByte();
				break;
			case 12:
				reader.readDate();
				break;
			case 13:
				reader.readDateTime();
				break;
			default:
				throw new RuntimeException("unknown field type: " + count);
		}
	}
}
