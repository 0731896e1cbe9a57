/*
 * Encodes the binary bus format by sending every value, one byte at a time, through the subclass's
 * writeByte; only that method is left for a subclass to supply. Multi-byte numbers go out high
 * byte first, built from shifts. Field headers, run headers and object framing here must match
 * what the reader expects byte for byte.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import lombok.SneakyThrows;

/**
 * Writes the values of the binary bus format, big-endian, through writeByte and writeBytes; the
 * layout is the one BinaryBufferReader reads.
 */
public abstract class BusBuffer implements BusWriter {

    @Override
    public void writeBytes(byte[] bytes, int offset, int count) {
        for (int i = 0; i < count; i++) {
            writeByte(bytes[offset + i]);
        }
    }

    @Override
    public void writeRawByte(byte value) {
        writeByte(value);
    }

    @Override
    public void writeFieldHeader(byte type, int field) {
        writeByte(type);
        writeByte((byte) field);
    }

    @Override
    public void writeArrayHeader(byte type, int field, int count) {
        // The high bit of the type byte marks a run of values. The count then follows the field
        // id.
        writeByte((byte) (type | 128));
        writeByte((byte) field);
        LengthCodec.writeLength(this, count);
    }

    @Override
    public void writeBoolean(boolean value) {
        writeByte((byte) (value ? 1 : 0));
    }

    @Override
    public void writeShort(short value) {
        writeByte((byte) (value >>> 8));
        writeByte((byte) value);
    }

    @Override
    public void writeChar(char value) {
        writeShort((short) value);
    }

    @Override
    public void writeInt(int value) {
        writeByte((byte) (value >>> 24));
        writeByte((byte) (value >>> 16));
        writeByte((byte) (value >>> 8));
        writeByte((byte) value);
    }

    @Override
    public void writeFloat(float value) {
        writeInt(Float.floatToIntBits(value));
    }

    @Override
    public void writeLong(long value) {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    @Override
    public void writeUnsignedLong(long value) {
        writeLong(value);
    }

    @Override
    public void writeDouble(double value) {
        writeLong(Double.doubleToLongBits(value));
    }

    @Override
    public void writeString(String value) {
        // The length is the number of UTF-8 bytes, not characters, so "é" gives 2 and not 1.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        LengthCodec.writeLength(this, bytes.length);
        writeBytes(bytes, 0, bytes.length);
    }

    @Override
    public void writeDate(Date value) {
        // Whole days since the epoch, kept in two bytes; for example 259200000 ms gives 3.
        writeShort((short) (value.getTime() / 86400000L));
    }

    @Override
    public void writeDateTime(long millis) {
        writeLong(millis);
    }

    @Override
    public void writeDateTime(Date value) {
        writeLong(value.getTime());
    }

    @Override
    @SneakyThrows
    @SuppressWarnings("unchecked")
    public void writeObject(Object value, BinaryWritable serializer) {
        // The serializer's own number comes first, then its fields, then type 10, which ends the
        // object's fields.
        writeShort((short) serializer.sizeOf());
        serializer.write(this, value);
        writeByte((byte) 10);
    }
}
