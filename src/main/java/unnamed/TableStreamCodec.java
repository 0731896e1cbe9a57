/*
 * Reads and writes a tagged binary table format over Java data streams. A table is an object id
 * followed by fields. Each field is a tag holding a type and an array flag, then a field id, then
 * a length when the flag is set, then the values. A tag of type 0 ends the table. Type 1 values
 * are nested tables, so readTable and writeTable recurse through them. writeTable emits the layout
 * that readTable consumes, and each value type uses the matching DataInput or DataOutput
 * primitive.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import veldefen.alerts.map.impl.io.MapUtils;

public abstract class TableStreamCodec {
    /**
     * A value of exactly one element is written without a length; any other size, including 0, is
     * flagged as an array.
     */
    public static byte encodeFieldType(ArrayValue values) {
        boolean isArray = values.size() != 1;
        return MapUtils.makeFieldTag(values.getType(), isArray);
    }

    /**
     * Caps the first allocation at 16, so a large declared count only costs memory as elements are
     * actually read; a negative count is rejected.
     */
    private static int initialCapacity(int elements) throws IOException {
        if (elements < 0) {
            throw new IOException("Invalid element count!");
        }
        return Math.min(elements, 16);
    }

    /**
     * Doubles the array but never past elements; the long multiply keeps current * 2 from
     * overflowing int. With elements 40 the array goes 16, 32, 40, so it always ends exactly
     * elements long.
     */
    private static int grownCapacity(int current, int elements) {
        return (int) Math.min((long) elements, current * 2L);
    }

    public static MapObject readTable(DataInputStream rdr) throws IOException {
        int tableType = MapUtils.readObjectId(rdr);
        MapObject table = new MapObject(tableType);
        // A field id repeated in the stream replaces the earlier entry, because values are stored
        // with put.
        HashMap<Integer, ArrayValue> values = table.getValues();

        while (true) {
            byte metaField = MapUtils.readFieldTag(rdr);
            boolean isArray = MapUtils.getIsArrayField(metaField);
            byte fieldType = MapUtils.getFieldType(metaField);

            // field type 0 terminates the table
            if (fieldType == 0) {
                // Stop condition; no field id or length follows the terminating tag.
                break;
            }
            // Read the field id
            int fieldId = MapUtils.readFieldId(rdr);
            // Read the value count
            int elements = 1;
            // Without the array flag a field holds exactly one value.
            if (isArray) {
                elements = MapUtils.readArrayLength(rdr);
            }
            int i;
            switch (fieldType) {
                case 1: {
                    // Nested tables are read recursively, and each one consumes its own terminator
                    // before the next element starts.
                    MapObject[] decoded = new MapObject[initialCapacity(elements)];
                    for (i = 0; i < elements; ++i) {
                        if (i == decoded.length) {
                            // The array grows only when the index reaches its current length;
                            // grownCapacity bounds the new size.
                            decoded = Arrays.copyOf(decoded, grownCapacity(decoded.length, elements));
                        }
                        decoded[i] = readTable(rdr);
                    }
                    ArrayValue entry = new ArrayValue(decoded);
                    values.put(fieldId, entry);
                    break;
                }
                case 2: {
                    String[] decoded = new String[initialCapacity(elements)];
                    for (i = 0; i < elements; ++i) {
                        if (i == decoded.length) {
                            decoded = Arrays.copyOf(decoded, grownCapacity(decoded.length, elements));
                        }
                        // readUTF reads a two-byte length followed by modified UTF-8 bytes.
                        decoded[i] = rdr.readUTF();
                    }
                    ArrayValue entry = new ArrayValue(decoded);
                    values.put(fieldId, entry);
                    break;
                }
                // The remaining cases repeat the same loop with the matching fixed-width read: one
                // byte for boolean and byte, two for short and char, four for int and float, and
                // eight for long and double.
                case 3: {
                    boolean[] decoded = new boolean[initialCapacity(elements)];
                    for (i = 0; i < elements; ++i) {
                        if (i == decoded.length) {
                            decoded = Arrays.copyOf(decoded, grownCapacity(decoded.length, elements));
                        }
                        decoded[i] = rdr.readBoolean();
                    }
                    ArrayValue entry = new ArrayValue(decoded);
                    values.put(fieldId, entry);
                    break;
                }
                case 4: {
                    byte[] decoded = new byte[initialCapacity(elements)];
                    for (i = 0; i < elements; ++i) {
                        if (i == decoded.length) {
                            decoded = Arrays.copyOf(decoded, grownCapacity(decoded.length, elements));
                        }
                        decoded[i] = rdr.readByte();
                    }
                    ArrayValue entry = new ArrayValue(decoded);
                    values.put(fieldId, entry);
                    break;
                }
                case 5: {
                    short[] decoded = new short[initialCapacity(elements)];
                    for (i = 0; i < elements; ++i) {
                        if (i == decoded.length) {
                            decoded = Arrays.copyOf(decoded, grownCapacity(decoded.length, elements));
                        }
                        decoded[i] = rdr.readShort();
                    }
                    ArrayValue entry = new ArrayValue(decoded);
                    values.put(fieldId, entry);
                    break;

                }
                case 6: {

                    char[] decoded = new char[initialCapacity(elements)];
                    for (i = 0; i < elements; ++i) {
                        if (i == decoded.length) {
                            decoded = Arrays.copyOf(decoded, grownCapacity(decoded.length, elements));
                        }
                        decoded[i] = rdr.readChar();
                    }
                    ArrayValue entry = new ArrayValue(decoded);
                    values.put(fieldId, entry);
                    break;
                }
                case 7: {
                    int[] decoded = new int[initialCapacity(elements)];
                    for (i = 0; i < elements; ++i) {
                        if (i == decoded.length) {
                            decoded = Arrays.copyOf(decoded, grownCapacity(decoded.length, elements));
                        }
                        decoded[i] = rdr.readInt();
                    }
                    ArrayValue entry = new ArrayValue(decoded);
                    values.put(fieldId, entry);
                    break;
                }
                case 8: {
                    long[] decoded = new long[initialCapacity(elements)];
                    for (i = 0; i < elements; ++i) {
                        if (i == decoded.length) {
                            decoded = Arrays.copyOf(decoded, grownCapacity(decoded.length, elements));
                        }
                        decoded[i] = rdr.readLong();
                    }
                    ArrayValue entry = new ArrayValue(decoded);
                    values.put(fieldId, entry);
                    break;
                }

                case 9: {
                    float[] decoded = new float[initialCapacity(elements)];
                    for (i = 0; i < elements; ++i) {
                        if (i == decoded.length) {
                            decoded = Arrays.copyOf(decoded, grownCapacity(decoded.length, elements));
                        }
                        decoded[i] = rdr.readFloat();
                    }
                    ArrayValue entry = new ArrayValue(decoded);
                    values.put(fieldId, entry);
                    break;
                }

                case 10: {
                    double[] decoded = new double[initialCapacity(elements)];
                    for (i = 0; i < elements; ++i) {
                        if (i == decoded.length) {
                            decoded = Arrays.copyOf(decoded, grownCapacity(decoded.length, elements));
                        }
                        decoded[i] = rdr.readDouble();
                    }
                    ArrayValue entry = new ArrayValue(decoded);
                    values.put(fieldId, entry);
                    break;
                }

                default: {
                    // Any type outside 1 to 10 aborts the read, and the partly built table is not
                    // returned.
                    throw new IOException("Unsupported field-type!");
                }
            }
        }

        return table;
    }

    public static void writeTable(DataOutputStream wtr, MapObject table) throws IOException {

        // The object id is written first, matching the first read in readTable.
        MapUtils.writeObjectId(wtr, table.getType());

        HashMap<Integer, ArrayValue> values = table.getValues();
        // HashMap iteration order decides field order in the stream; readTable does not depend on
        // it, since fields are keyed by id.
        for (Map.Entry<Integer, ArrayValue> entry : values.entrySet()) {

            ArrayValue av = entry.getValue();

            // Null entries are skipped entirely, so they are absent after a round trip.
            if (av == null) {
                continue;
            }

            int fieldId = entry.getKey();
            // The tag is built and then split back into type and flag, so the switch below uses
            // the same type that was written.
            byte metaField = encodeFieldType(av);

            byte fieldType = MapUtils.getFieldType(metaField);
            boolean isArray = MapUtils.getIsArrayField(metaField);

            // Tag and id are written before the type is checked, so an unsupported type throws
            // after partial output.
            MapUtils.writeFieldTag(wtr, fieldType, isArray);

            MapUtils.writeFieldId(wtr, fieldId);

            // A length is written only for arrays, matching readTable's default of one element.
            if (isArray) {
                MapUtils.writeArrayLength(wtr, av.size());
            }

            ArrayValue value = av;

            switch (fieldType) {

                case 1: {
                    MapObject[] data = value.getItems();
                    for (MapObject item : data) {
                        // Each nested table writes its own terminator.
                        writeTable(wtr, item);
                    }
                    break;
                }

                case 2: {
                    String[] data = value.getStrings();
                    for (String item : data) {
                        // writeUTF throws UTFDataFormatException when a string's encoded form
                        // exceeds 65535 bytes.
                        wtr.writeUTF(item);
                    }
                    break;
                }

                case 3: {
                    boolean[] data = value.getBooleans();
                    for (boolean item : data) {
                        wtr.writeBoolean(item);
                    }
                    break;
                }

                case 4: {
                    byte[] data = value.getBytes();
                    for (byte item : data) {
                        wtr.writeByte(item);
                    }
                    break;
                }

                case 5: {
                    short[] data = value.getShorts();
                    for (short item : data) {
                        wtr.writeShort(item);
                    }
                    break;
                }

                case 6: {
                    char[] data = value.getChars();
                    for (char item : data) {
                        wtr.writeChar(item);
                    }
                    break;
                }

                case 7: {
                    int[] data = value.getInts();
                    for (int item : data) {
                        wtr.writeInt(item);
                    }
                    break;
                }

                case 8: {
                    long[] data = value.getLongs();
                    for (long item : data) {
                        wtr.writeLong(item);
                    }
                    break;
                }
                case 9: {
                    float[] data = value.getFloats();
                    for (float item : data) {
                        wtr.writeFloat(item);
                    }
                    break;
                }
                case 10: {
                    double[] data = value.getDoubles();
                    for (double item : data) {
                        wtr.writeDouble(item);
                    }
                    break;
                }
                default: {
                    // Reached for types outside 1 to 10, in which case the terminating tag below
                    // is never written.
                    throw new IOException("Unsupported field-type!");
                }
            }
        }

        // terminating field of type 0
        MapUtils.writeFieldTag(wtr, (byte) 0, false);
    }
}
