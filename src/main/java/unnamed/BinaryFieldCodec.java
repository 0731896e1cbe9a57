/*
 * Byte-level helpers for a binary field stream in which each field starts with a type byte whose
 * high bit marks an explicit count. skipFields walks field headers until a type-10 terminator or
 * the end of input, and skipValues steps over the values. Type 9 values hold a nested field list,
 * so the two methods recurse into each other.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public abstract class BinaryFieldCodec {
	public static byte stripHighBit( byte p0) {
		return (byte) (p0 & 127);
	}

	public static boolean isHighBitSet( byte p0) {
		return p0 < 0;
	}

	public static byte withHighBit( byte p0, boolean flag) {
		return flag ? (byte) (p0 | 128) : p0;


	}

	/**
	 * Masking with 255 makes bytes above 127 come back as 128 to 255 instead of negative values.
	 */
	public static int readUnsignedByte( BinaryBusReader p0) throws BusBufferException {
		int v0 = p0.readRawByte();

		return v0 & 255;


	}

	public static byte readByte( BinaryBusReader p0) throws BusBufferException {
		return p0.readRawByte();

	}

	public static int readUnsignedShort( BinaryBusReader reader) throws BusBufferException {
		int hi = reader.readRawByte() & 255;
		int lo = reader.readRawByte() & 255;
		// Big-endian order: bytes 0x01 then 0x02 give 256 + 2 = 258.
		return (hi << 8) + lo;


	}


	/**
	 * Types 0 to 7 skip a fixed 1, 2, 4 or 8 bytes per value. Type 8 values are length-prefixed
	 * and type 11 values are read as zigzag varints. Any other type, including 10, consumes
	 * nothing.
	 */
	public static void skipValues( BinaryBusReader reader,  byte type,  int count) throws BusBufferException {
		switch (type) {
			case 0:
			case 1:
				reader.skipBytes(count);
				break;
			case 2:
			case 3:
				reader.skipBytes(2 * count);
				break;
			case 4:
			case 5:
				reader.skipBytes(4 * count);
				break;
			case 6:
			case 7:
				reader.skipBytes(8 * count);
				break;
			case 8:
				while (count > 0) {
					reader.skipBytes(LengthCodec.readLength(reader));
					count -= 1;
				}
				break;
			case 9:
				while (count > 0) {
					readUnsignedShort(reader);
					skipFields(reader);
					count -= 1;
				}
				break;
			case 11:
				while (count > 0) {
					BusVarintCodec.readZigZagInt(reader);
					count -= 1;
				}
				break;
			default:
				break;
		}

	}

	public static void skipFields( BinaryBusReader reader) throws BusBufferException {
		while (reader.hasNext()) {
			byte value = readByte(reader);
			boolean hasCount = isHighBitSet(value);
			byte type = stripHighBit(value);
			// type 10 marks the end of the field list
			if (type == 10) {
				return;
			}
			int count = hasCount ? LengthCodec.readLength(reader) : 1;
			// Each header carries one more byte after the optional count; it is read and discarded
			// before the values.
			readUnsignedByte(reader);
			skipValues(reader, type, count);
		}
	}

	public static void writeByte( BusWriter writer,  int value) {
		writer.writeRawByte((byte) value);
	}

	public static void writeFlaggedByte( BusWriter writer,  byte value,  boolean flag) {
		writer.writeRawByte(withHighBit(value, flag));
	}

	public static void writeUnsignedShort( BusWriter writer,  int value) {
		writer.writeRawByte((byte) (value >>> 8));
		writer.writeRawByte((byte) value);
	}
}
