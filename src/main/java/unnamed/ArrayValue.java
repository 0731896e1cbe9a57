package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;

import veldefen.alerts.map.impl.FieldTypes;

/**
 * Holds one array of a supported FieldTypes type together with its type constant.
 * <p>
 * The single value getters convert between primitive types, numbers and strings
 * where the stored array does not have the requested type.
 * <p>
 * Supported types are MapObject items, strings, booleans, bytes, shorts, chars,
 * ints, longs, floats and doubles.
 */
public class ArrayValue {

    /**
     * Names of the FieldTypes constants by their value.
     */
    public static HashMap namesByType ;

    /**
     * Static init of types names by type id.
     */
    static {
        try {
            namesByType = new HashMap();
            // Each field must be a static byte. The first field that is not ends the loop through
            // the empty catch, and later constants get no name.
            for(Field f : FieldTypes.class.getDeclaredFields()) {
                // Keys are boxed as Byte. A lookup with an int or short would never match.
                namesByType.put(f.getByte(null), f.getName());
            }
        } catch(Exception e) {
        }
    }

    /**
     * Returns the name of a FieldTypes constant, or the number itself
     * when no constant has that value.
     */
    public static String typeName(byte typeByte) {
        try {
            // A byte argument autoboxes to Byte and matches the keys. An unknown value, e.g. 42,
            // yields "42".
            String name = (String) namesByType.get(typeByte);
            if(name == null) {
                throw new Exception();
            }

            return name;
        } catch(Exception e) {
            // ignore, fallback should be obvious
        }
        return String.valueOf(typeByte);
    }


    /**
     * The Array object.
     */
    public Object data;

    /**
     * The data type.
     */
    public byte type;

    /**
     * Create a new instance for the array object given.
     */
    public ArrayValue(double[] data) {
        // Each constructor pairs its array kind with a fixed type code that getType reports. The
        // code is the only record of the kind.
        this.data = data;
        type = 10;
    }

    /**
     * Create a new instance for the array object given.
     */
    public ArrayValue(float[] data) {
        this.data = data;
        type = 9;
    }

    /**
     * Create a new instance for the array object given.
     */
    public ArrayValue(long[] data) {
        this.data = data;
        type = 8;
    }

    /**
     * Create a new instance for the array object given.
     */
    public ArrayValue(int[] data) {
        this.data = data;
        type = 7;
    }

    /**
     * Create a new instance for the array object given.
     */
    public ArrayValue(char[] data) {
        this.data = data;
        type = 6;
    }

    /**
     * Create a new instance for the array object given.
     */
    public ArrayValue(short[] data) {
        this.data = data;
        type = 5;
    }

    /**
     * Create a new instance for the array object given.
     */
    public ArrayValue(byte[] data) {
        this.data = data;
        type = 4;
    }

    /**
     * Create a new instance for the array object given.
     */
    public ArrayValue(boolean[] data) {
        this.data = data;
        type = 3;
    }

    /**
     * Create a new instance for the array object given.
     */
    public ArrayValue(String[] data) {
        this.data = data;
        type = 2;
    }

    /**
     * Create a new instance for the array object given.
     */
    public ArrayValue(MapObject[] data) {
        this.data = data;
        type = 1;
    }


    /**
     * Utility method to append an array object to a string builder instance.
     *
     * @param data The array object that should be appended to the builder.
     * @param sb   The builder that should be used to append the array object.
     */
    public static void appendArray(Object data, StringBuilder sb) {
        // try to append data as if it was an array
        if (data == null) {
            sb.append("null");
        } else {
            if (!data.getClass().isArray()) {
                sb.append(data);
            } else {
                // l is the last index; -1 means an empty array.
                int l = Array.getLength(data) - 1;
                if (l == -1) {
                    sb.append("[]");
                } else {
                    sb.append('[');
                    // The loop stops right after the last element, so no separator trails. An int
                    // array 1, 2, 3 appends "[1, 2, 3]".
                    for (int i = 0; ; i++) {
                        sb.append(Array.get(data, i));
                        if (i == l) {
                            break;
                        }
                        sb.append(", ");
                    }
                    sb.append(']');
                }
            }
        }
    }

    /**
     * Try to return the value as a number instance
     * by a safe cast or simply by parsing the String
     * value as a fallback.
     *
     * @param index The index the entry should be returned for.
     * @return The number value.
     */
    public final Number getNumber(int index) {
        try {
            // Array.get boxes primitive elements. String, boolean and char elements fail the cast.
            return (Number) getObject(index);
        } catch (Exception e) {
        }
        // Parses the text form, so the char '5' gives 5.0. The string "abc" or a boolean throws
        // NumberFormatException.
        return Double.valueOf(getString(index));
    }

    /**
     * Get the value at the index position as an object instance.
     *
     * @param index The index the value should be returned for.
     * @return The entry value.
     */
    public final Object getObject(int index) {
        return Array.get(data, index);
    }

    /**
     * Get the value at the position specified by the index argument given as a boolean value.
     *
     * @param index The index the value should be returned for.
     * @return The boolean value at <code>index</code>.
     */
    public boolean getBoolean(int index) {
        try {
            return getBooleans()[index];
        } catch (Exception e) {
            // The whole integral value is tested, so the int 256 reads as true.
            return getNumber(index).longValue() != 0;
        }
    }

    /**
     * Get entries as a boolean array when the type is a boolean type.
     *
     * @return The boolean array.
     */
    public boolean[] getBooleans() {
        return (boolean[]) data;
    }

    /**
     * Get the value at the position specified by the index argument given as a byte value.
     *
     * @param index The index the value should be returned for.
     * @return The byte value at <code>index</code>.
     */
    public byte getByte(int index) {
        try {
            return getBytes()[index];
        } catch (Exception e) {
            // Narrows by keeping the low eight bits, e.g. 300 becomes 44.
            return getNumber(index).byteValue();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ArrayValue other = (ArrayValue) obj;
        if (type != other.type)
            return false;
        if (data == null) {
            if (other.data != null)
                return false;
        } else if (!data.equals(other.data))
            return false;
        return true;
    }

    /**
     * Get entries as a byte array when the type is a byte type.
     *
     * @return The byte array.
     */
    public byte[] getBytes() {
        return (byte[]) data;
    }

    /**
     * Get entries as a character array when the type is a char type.
     *
     * @return The character array.
     */
    public char[] getChars() {
        return (char[]) data;
    }

    /**
     * Get entries as a double array when the type is a double type.
     *
     * @return The double array.
     */
    public double[] getDoubles() {
        return (double[]) data;
    }

    /*
     * Only the type and the array object are used for the hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + type;
        // Uses the array's identity hash, matching equals.
        result = prime * result + ((data == null) ? 0 : data.hashCode());
        return result;
    }

    /**
     * Get entries as a float array when the type is a float type.
     *
     * @return The float array.
     */
    public float[] getFloats() {
        return (float[]) data;
    }

    /**
     * Get the value at the position specified by the index argument given as an integer value.
     *
     * @param index The index the value should be returned for.
     * @return The integer value at <code>index</code>.
     */
    public int getInt(int index) {
        try {
            return getInts()[index];
        } catch (Exception e) {
            // intValue truncates, e.g. the double 2.9 gives 2.
            return getNumber(index).intValue();
        }
    }

    /**
     * Get entries as an integer array when the type is an integer type.
     *
     * @return The integer array.
     */
    public int[] getInts() {
        return (int[]) data;
    }

    /**
     * Get the value at the position specified by the index argument given as a long value.
     *
     * @param index The index the value should be returned for.
     * @return The long value at <code>index</code>.
     */
    public long getLong(int index) {
        try {
            return getLongs()[index];
        } catch (Exception e) {
            return getNumber(index).longValue();
        }
    }

    /**
     * Get entries as a long array when the type is a long type.
     *
     * @return The long array.
     */
    public long[] getLongs() {
        return (long[]) data;
    }

    /**
     * Get the value stored at the given index as a MapObject instance.
     *
     * @param index The index the MapObject instance should be returned for.
     * @return The MapObject instance at <code>index</code> position.
     */
    public MapObject getItem(int index) {
        // Throws ClassCastException when the stored array holds no MapObject items.
        return (MapObject) getObject(index);
    }

    /**
     * Get entries as a MapObject array when the type is an item type.
     *
     * @return The MapObject array.
     */
    public MapObject[] getItems() {
        return (MapObject[]) data;
    }

    /**
     * Get entries as a short array when the type is a short type.
     *
     * @return The short array.
     */
    public short[] getShorts() {
        return (short[]) data;
    }

    /**
     * Get the value at the position specified by the index argument given as a string value.
     *
     * @param index The index the value should be returned for.
     * @return The string value at <code>index</code>.
     */
    public String getString(int index) {
        try {
            return getStrings()[index];
        } catch (Exception e) {
            // Other arrays use the element's toString, so the double 1.0 gives "1.0". An index out
            // of range still throws here.
            return getObject(index).toString();
        }
    }

    /**
     * Get entries as a String array when the type is a string type.
     *
     * @return The string array.
     */
    public String[] getStrings() {
        return (String[]) data;
    }

    /**
     * The type of this array instance.
     *
     * @return The type of the entries.
     */
    public byte getType() {
        return type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        // The result reads like "{name, [a, b]}".
        sb.append(typeName(type));
        sb.append(", ");
        appendArray(data, sb);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Get the length of the array object.
     *
     * @return The length of the array object.
     */
    public int size() {
        // Throws when data is null or not an array.
        return Array.getLength(data);
    }

}
