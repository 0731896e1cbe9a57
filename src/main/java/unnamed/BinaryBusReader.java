package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.util.Date;

/**
 * Reads the typed fields of the binary bus format (the format that BusWriter writes): a field is a
 * type byte (high bit set for a run of values), the field id byte, for a run a two-byte count,
 * then the values; type 10 ends an object's fields.
 */
public interface BinaryBusReader {

    /** The id of the current field. */
    int getLength();

    /** The type code of the current field. */
    byte getTypeCode();

    /** The number of values of the current field still to read. */
    int getPosition();

    byte readRawByte() throws BusBufferException;

    int readRawBytes(byte[] bytes, int length) throws BusBufferException;

    void skipBytes(int length) throws BusBufferException;

    boolean hasNext() throws BusBufferException;

    /** Moves to the next field; false at the end of the object's fields. */
    boolean isNullValue() throws BusBufferException;

    boolean readBoolean() throws BusBufferException;

    byte readByte() throws BusBufferException;

    short readShort() throws BusBufferException;

    char readChar() throws BusBufferException;

    float readFloat() throws BusBufferException;

    int readInt() throws BusBufferException;

    double readDouble() throws BusBufferException;

    long readLong() throws BusBufferException;

    long readUnsignedLong() throws BusBufferException;

    String readString() throws BusBufferException;

    Date readDate() throws BusBufferException;

    Date readDateTime() throws BusBufferException;

    <T> T readObject(BusValueReader reader) throws BusBufferException;

    Object readObjectOfLength(BusValueReader reader, int length) throws BusBufferException;
}
