/*
 * Wraps one typed array, of map objects, strings or a primitive type, with a FieldTypes tag that
 * the constructor picks by overload. Readers either take the whole array through a getter that
 * casts to the exact array type, or read one element with a getXAt method that tries that cast
 * first and otherwise converts the element through its boxed Number or its text. A static table,
 * built once by reflection, turns the tag back into its constant name for toString.
 */
package veldefen.alerts.map.impl;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;

public class FieldValue {
    
    // define hashmap for fields types
    private static HashMap<Byte, String> fieldsTypes = null;
    
    // populate fields types
    static {
        // Reads every declared field of FieldTypes reflectively; interface constants are static,
        // so getByte(null) needs no instance. Any exception leaves the loop silently with only the
        // entries added so far, in which case getFieldType prints the bare number for the rest.
        try {
            fieldsTypes = new HashMap<Byte, String>();
            Field[] fieldsTypesClassFields = FieldTypes.class.getDeclaredFields();
            for (Field field : fieldsTypesClassFields)
                fieldsTypes.put(field.getByte(null), field.getName());
        } catch (Exception ignored) {
        }
    }
    
    private byte type;
    /**
     * The array exactly as given to the constructor; it is stored without copying, so later
     * changes by the caller show through here.
     */
    private Object value;
    
    public FieldValue(MapObject[] value) {
        this.value = value;
        this.type = FieldTypes.TYPE_OBJECT;
    }
    
    public FieldValue(String[] value) {
        this.value = value;
        this.type = FieldTypes.TYPE_STRING;
    }
    
    public FieldValue(boolean[] value) {
        this.value = value;
        this.type = FieldTypes.TYPE_BOOLEAN;
    }
    
    public FieldValue(byte[] value) {
        this.value = value;
        this.type = FieldTypes.TYPE_BYTE;
    }
    
    public FieldValue(short[] value) {
        this.value = value;
        this.type = FieldTypes.TYPE_SHORT;
    }
    
    public FieldValue(char[] value) {
        this.value = value;
        this.type = FieldTypes.TYPE_CHAR;
    }
    
    public FieldValue(int[] value) {
        this.value = value;
        this.type = FieldTypes.TYPE_INT;
    }
    
    public FieldValue(long[] value) {
        this.value = value;
        this.type = FieldTypes.TYPE_LONG;
    }
    
    public FieldValue(float[] value) {
        this.value = value;
        this.type = FieldTypes.TYPE_FLOAT;
    }
    
    public FieldValue(double[] value) {
        this.value = value;
        this.type = FieldTypes.TYPE_DOUBLE;
    }
    
    public byte getType() {
        return type;
    }
    
    /**
     * Works for any array kind; a null array throws.
     */
    public int size() {
        return Array.getLength(value);
    }
    
    /**
     * Array.get boxes primitive elements, so numeric arrays cast straight to Number; for a String
     * array the cast fails and the text is parsed, e.g. "2.5" gives 2.5.
     */
    private Number _getNumberAt(int index) {
        try {
            return (Number)_getObjectAt(index);
        } catch (Exception ex) {
            return Double.valueOf(getStringAt(index));
        }
    }
    
    private Object _getObjectAt(int index) {
        return Array.get(value, index);
    }
    
    public boolean[] getBooleans() {
        return (boolean[])value;
    }
    
    public byte[] getBytes() {
        return (byte[])value;
    }
    
    public short[] getShorts() {
        return (short[])value;
    }
    
    public char[] getChars() {
        return (char[])value;
    }
    
    public int[] getInts() {
        return (int[])value;
    }
    
    public long[] getLongs() {
        return (long[])value;
    }
    
    public float[] getFloats() {
        return (float[])value;
    }
    
    public double[] getDoubles() {
        return (double[])value;
    }
    
    public String[] getStrings() {
        return (String[])value;
    }
    
    public MapObject[] getObjects() {
        return (MapObject[])value;
    }
    
    public boolean getBooleanAt(int index) {
        try {
            return getBooleans()[index];
        } catch (Exception e) {
            // Any element whose longValue() is nonzero counts as true. For example, 1, -1 or 256
            // gives true, while 0.5 gives 0 and so false.
            return _getNumberAt(index).longValue() != 0;
        }
    }
    
    public byte getByteAt(int index) {
        // As in each getXAt below, the exact-type cast is tried first; a ClassCastException from
        // another array kind, or an out-of-range index, falls to the conversion path, which still
        // throws for a bad index. Conversion narrows like Java casts, e.g. an int 300 read here
        // gives 44.
        try {
            return getBytes()[index];
        } catch (Exception e) {
            return _getNumberAt(index).byteValue();
        }
    }
    
    public short getShortAt(int index) {
        try {
            return getShorts()[index];
        } catch (Exception e) {
            return _getNumberAt(index).shortValue();
        }
    }
    
    public char getCharAt(int index) {
        try {
            return getChars()[index];
        } catch (Exception e) {
            // Masking keeps the low 16 bits, e.g. -1 becomes code unit 0xFFFF and 65 becomes 'A'.
            return (char)(_getNumberAt(index).shortValue() & 0xFFFF);
        }
    }
    
    public int getIntAt(int index) {
        try {
            return getInts()[index];
        } catch (Exception e) {
            return _getNumberAt(index).intValue();
        }
    }
    
    public long getLongAt(int index) {
        try {
            return getLongs()[index];
        } catch (Exception e) {
            return _getNumberAt(index).longValue();
        }
    }
    
    public float getFloatAt(int index) {
        try {
            return getFloats()[index];
        } catch (Exception e) {
            return _getNumberAt(index).floatValue();
        }
    }
    
    public double getDoubleAt(int index) {
        try {
            return getDoubles()[index];
        } catch (Exception e) {
            return _getNumberAt(index).doubleValue();
        }
    }
    
    /**
     * For non-string arrays the boxed element's toString is used, e.g. int 7 gives "7"; a null
     * element in a MapObject array throws NullPointerException.
     */
    public String getStringAt(int index) {
        try {
            return getStrings()[index];
        } catch (Exception e) {
            return _getObjectAt(index).toString();
        }
    }
    
    /**
     * No conversion here: elements of any other array kind throw ClassCastException.
     */
    public MapObject getObjectAt(int index) {
        return (MapObject)_getObjectAt(index);
    }
    
    /**
     * Produces e.g. {TYPE_INT, [1, 2]} for an int array holding 1 and 2.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append('{').append(getFieldType(type));
        b.append(", ");
        toString(value, b);
        return b.append('}').toString();
    }
    
    private static void toString(Object obj, StringBuilder b) {
        if (obj == null) {
            b.append("null");
        } else if (!obj.getClass().isArray()) {
            b.append(obj);
        } else {
            // iMax is -1 for an empty array, which prints [] before the loop; otherwise the loop
            // ends after appending the element at iMax.
            int iMax = Array.getLength(obj) - 1;
            if (iMax == -1) {
                b.append("[]");
                return;
            }
            b.append('[');
            for (int i = 0; ; i++) {
                b.append(Array.get(obj, i));
                if (i == iMax) {
                    b.append(']');
                    return;
                }
                b.append(", ");
            }
        }
    }
    
    /**
     * A missing tag is forced through the catch so it prints as its number.
     */
    private static String getFieldType(byte fieldType) {
        try {
            String objectType = fieldsTypes.get(fieldType);
            if (objectType == null)
                throw new Exception();
            
            return objectType;
        } catch (Exception e) {
            return String.valueOf(fieldType);
        }
    }
    
    
    /**
     * Arrays do not override hashCode, so this hash depends on the array's identity, not its
     * contents.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + type;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FieldValue other = (FieldValue) obj;
        if (type != other.type)
            return false;
        // Arrays inherit Object.equals, so two FieldValues are equal only when they hold the same
        // array instance with the same tag; equal contents in separate arrays compare unequal.
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }
    
    
}
