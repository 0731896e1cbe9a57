/*
 * Encodes and decodes binary map headers on data streams: a two-byte unsigned array length, a
 * one-byte field tag whose high bit marks an array and whose low seven bits hold the type, and
 * one-byte object and field ids. Writers throw IllegalArgumentException on out-of-range values,
 * while readers return raw values unchecked, so each read must match its write in order.
 */
package veldefen.alerts.map.impl.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Static operations related to data maps IO.
 *
 */
public class MapUtils {

    public static final int MIN_ARRAY_LENGTH = 0;
    public static final int MAX_ARRAY_LENGTH = 0xFFFF;
    public static final byte MAX_TYPE_VALUE = (byte)0x7F;
    public static final byte MIN_TYPE_VALUE = 0;
    private static final int IS_REPEAT_BIT_MASK = 0x80;

    public static final int MAX_OBJECT_ID = 0xFF;
    public static final int MIN_OBJECT_ID = 0;
    public static final int MAX_FIELD_ID = 0xFF;
    public static final int MIN_FIELD_ID = 0;


    /**
     * Lengths up to 0xFFFF fit writeShort's two bytes, and readArrayLength reads them back
     * unsigned, so 65535 round-trips instead of becoming -1.
     */
    public static void writeArrayLength(DataOutputStream to, int length) throws IOException {
        if (length < MIN_ARRAY_LENGTH || length > MAX_ARRAY_LENGTH) {
            throw new IllegalArgumentException("Array length: " + length);
        }
        to.writeShort(length);
    }

    public static int readArrayLength(DataInputStream from) throws IOException {
        return from.readUnsignedShort();
    }

    public static void writeFieldTag(DataOutputStream out, byte type, boolean isArray) throws IOException {
        if (type < MIN_TYPE_VALUE || type > MAX_TYPE_VALUE) {
            throw new IllegalArgumentException("Field type: " + type);
        }
        writeFieldTag(out, makeFieldTag(type, isArray));
    }
    static void writeFieldTag(DataOutputStream out, byte tag) throws IOException {
        out.writeByte(tag);
    }
    public static byte readFieldTag(DataInputStream in) throws IOException {
        return in.readByte();
    }
    public static boolean getIsArrayField(byte fieldTag) {
        // A set high bit makes the signed byte negative; for example, tag 0x85 reads as -123.
        if (fieldTag < 0) { // IS_REPEAT_BIT_MASK is set
            return true;
        }
        return false;
    }

    public static byte getFieldType(byte fieldTag) {
        // The int mask 0xFFFFFF7F clears only the repeat bit, so tag -123 yields type 5.
        return (byte)(fieldTag & ~IS_REPEAT_BIT_MASK);
    }

    public static byte makeFieldTag(byte type, boolean isRepeated) {
        return (byte)(isRepeated ? (IS_REPEAT_BIT_MASK | type) : type);
    }

    public static void writeObjectId(DataOutputStream out, int id) throws IOException {
        if (id < MIN_OBJECT_ID || id > MAX_OBJECT_ID) {
            throw new IllegalArgumentException("Object id: " + id);
        }
        out.write(id);
    }
    public static int readObjectId(DataInputStream in) throws IOException {
        // read returns -1 at end of stream rather than throwing, unlike readByte.
        return in.read();
    }

    public static void writeFieldId(DataOutputStream out, int id) throws IOException {
        if (id < MIN_FIELD_ID || id > MAX_FIELD_ID) {
            throw new IllegalArgumentException("Field id: " + id);
        }
        out.write(id);
    }

    public static int readFieldId(DataInputStream in) throws IOException {
        return in.read();
    }
}
