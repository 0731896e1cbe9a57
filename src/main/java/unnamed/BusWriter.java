package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public interface BusWriter {

    /**
     * Only this method declares BusBufferException. writeByte throws no checked exception.
     */
    void writeTo(ByteArrayOutputStream out) throws BusBufferException;

    void writeByte(byte value);

    void writeBytes(byte[] bytes, int offset, int count);

    /** One raw byte: the same as writeByte. */
    void writeRawByte(byte value);

    /** A field with one value: its type code, then its field id. */
    void writeFieldHeader(byte type, int field);

    /** A field with a run of count values: the type code with the high bit set, the field id, then the count. */
    void writeArrayHeader(byte type, int field, int count);

    void writeBoolean(boolean value);

    void writeShort(short value);

    void writeChar(char value);

    void writeInt(int value);

    void writeFloat(float value);

    void writeLong(long value);

    void writeUnsignedLong(long value);

    void writeDouble(double value);

    void writeString(String value);

    /** Days since the epoch, two bytes. */
    void writeDate(Date value);

    /** Milliseconds since the epoch, eight bytes. */
    void writeDateTime(long millis);

    void writeDateTime(Date value);

    /** A nested object: the serializer's id, its fields, then the end marker 10. */
    void writeObject(Object value, BinaryWritable serializer);
}
