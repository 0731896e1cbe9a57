/*
 * MapObject holds a numeric object id and a map from integer field ids to FieldValue entries, and
 * every field is stored as an array. Each scalar put wraps its value in a one-element array and
 * hands it to the matching array put, so the single-value getters can always read element 0. Every
 * getter that takes a default catches any exception, including the NullPointerException from an
 * absent id, and returns that default. The array getters first ask the FieldValue for a whole
 * typed array and, if that fails, rebuild one element by element. A static name table built by
 * reflection from MapObjectTypes supplies the readable type name in toString, and Fields supplies
 * the field names.
 */
package veldefen.alerts.map.impl;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

public class MapObject {
    private static final MapObject[] EMPTY_MAPOBJECT_ARRAY = new MapObject[0];

    private static final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];
    private static final float[] EMPTY_FLOAT_ARRAY = new float[0];
    private static final long[] EMPTY_LONG_ARRAY = new long[0];
    private static final double[] EMPTY_DOUBLE_ARRAY = new double[0];
    private static final int[] EMPTY_INT_ARRAY = new int[0];
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    private static final short[] EMPTY_SHORT_ARRAY = new short[0];
    private static final char[] EMPTY_CHAR_ARRAY = new char[0];
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Maps each constant value declared in MapObjectTypes to its field name. It is filled once by
     * the static block and only read afterwards.
     */
    private static HashMap<Integer, String> mapObjectsTypes;

    static {
        try {
            mapObjectsTypes = new HashMap<Integer, String>();

            // getInt(null) only works for static fields whose values convert to int. The first
            // field that fails ends the loop, leaving a partial table, and unknown ids then print
            // as numbers. If two constants share a value, whichever is read later wins, and
            // getDeclaredFields returns fields in no guaranteed order.
            for (final Field field : MapObjectTypes.class.getDeclaredFields()) {
                mapObjectsTypes.put(field.getInt(null), field.getName());
            }
        } catch (final Exception ex) {
            // Silently terminate
        }
    }

    private final int objectId;

    /**
     * Keys are field ids and each value wraps an array. Because the map is mutable, equals and
     * hashCode change whenever a field is put or cleared.
     */
    private final HashMap<Integer, FieldValue> fields;

    public MapObject(final int objectId) {
        this.objectId = objectId;

        this.fields = new HashMap<Integer, FieldValue>();
    }

    /**
     * Stores the caller's map itself rather than a copy, so later puts through either reference
     * are seen by both. If null is passed, every put throws, while the defaulted getters fall back
     * to their defaults.
     */
    public MapObject(final int objectId, final HashMap<Integer, FieldValue> fields) {
        this.objectId = objectId;

        this.fields = fields;
    }

    public int getObjectId() {
        return this.objectId;
    }

    public void clearFields() {
        this.fields.clear();
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller write straight through to
     * this object.
     */
    public HashMap<Integer, FieldValue> getFields() {
        return this.fields;
    }

    /**
     * Boxes the scalar into a one-element array so getBoolean can read it back with index 0. Like
     * every put, it returns the FieldValue this id held before, or null if there was none.
     */
    public FieldValue put(final int fieldId, final boolean value) {
        return put(fieldId, new boolean[] { value });
    }

    public FieldValue put(final int fieldId, final boolean[] value) {
        return this.fields.put(fieldId, new FieldValue(value));
    }

    public FieldValue put(final int fieldId, final byte value) {
        return put(fieldId, new byte[] { value });
    }

    public FieldValue put(final int fieldId, final byte[] value) {
        return this.fields.put(fieldId, new FieldValue(value));
    }

    public FieldValue put(final int fieldId, final short value) {
        return put(fieldId, new short[] { value });
    }

    public FieldValue put(final int fieldId, final short[] value) {
        return this.fields.put(fieldId, new FieldValue(value));
    }

    public FieldValue put(final int fieldId, final char value) {
        return put(fieldId, new char[] { value });
    }

    public FieldValue put(final int fieldId, final char[] value) {
        return this.fields.put(fieldId, new FieldValue(value));
    }

    public FieldValue put(final int fieldId, final int value) {
        return put(fieldId, new int[] { value });
    }

    public FieldValue put(final int fieldId, final int[] value) {
        return this.fields.put(fieldId, new FieldValue(value));
    }

    public FieldValue put(final int fieldId, final long value) {
        return put(fieldId, new long[] { value });
    }

    public FieldValue put(final int fieldId, final long[] value) {
        return this.fields.put(fieldId, new FieldValue(value));
    }

    public FieldValue put(final int fieldId, final float value) {
        return put(fieldId, new float[] { value });
    }

    public FieldValue put(final int fieldId, final float[] value) {
        return this.fields.put(fieldId, new FieldValue(value));
    }

    public FieldValue put(final int fieldId, final double value) {
        return put(fieldId, new double[] { value });
    }

    public FieldValue put(final int fieldId, final double[] value) {
        return this.fields.put(fieldId, new FieldValue(value));
    }

    public FieldValue put(final int fieldId, final String value) {
        return put(fieldId, new String[] { value });
    }

    /**
     * Skips both null and "" and leaves any existing entry for the id untouched. The null it
     * returns then looks the same as a successful put onto an id that had no previous value.
     */
    public FieldValue putIfNotEmpty(final int fieldId, final String value) {
        if (value == null || value.length() == 0) {
            return null;
        }

        return put(fieldId, new String[] { value });
    }

    public FieldValue put(final int fieldId, final String[] value) {
        return this.fields.put(fieldId, new FieldValue(value));
    }

    public FieldValue put(final int fieldId, final MapObject value) {
        return put(fieldId, new MapObject[] { value });
    }

    public FieldValue put(final int fieldId, final MapObject[] value) {
        return this.fields.put(fieldId, new FieldValue(value));
    }

    /**
     * Only null or zero-length arrays are skipped. A non-empty array whose elements are null is
     * still stored.
     */
    public FieldValue putIfNotEmpty(final int fieldId, final MapObject[] value) {
        if (value == null || value.length == 0) {
            return null;
        }

        return this.fields.put(fieldId, new FieldValue(value));
    }

    /**
     * An absent id makes fields.get return null, and the call on it throws NullPointerException.
     * That exception, or any exception getBooleanAt throws, is caught and def is returned.
     */
    public boolean getBoolean(final int fieldId, final boolean def) {
        try {
            return this.fields.get(fieldId).getBooleanAt(0);
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    /**
     * This variant has no default and no catch. An absent id reaches the caller as a
     * NullPointerException.
     */
    public boolean getBoolean(final int fieldId) throws Exception {
        return this.fields.get(fieldId).getBooleanAt(0);
    }

    public byte getByte(final int fieldId, final byte def) {
        try {
            return this.fields.get(fieldId).getByteAt(0);
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public short getShort(final int fieldId, final short def) {
        try {
            return this.fields.get(fieldId).getShortAt(0);
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public char getChar(final int fieldId, final char def) {
        try {
            return this.fields.get(fieldId).getCharAt(0);
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public int getInt(final int fieldId, final int def) {
        try {
            return this.fields.get(fieldId).getIntAt(0);
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public long getLong(final int fieldId, final long def) {
        try {
            return this.fields.get(fieldId).getLongAt(0);
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public float getFloat(final int fieldId, final float def) {
        try {
            return this.fields.get(fieldId).getFloatAt(0);
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public double getDouble(final int fieldId, final double def) {
        try {
            return this.fields.get(fieldId).getDoubleAt(0);
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public String getString(final int fieldId, final String def) {
        try {
            return this.fields.get(fieldId).getStringAt(0);
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    /**
     * Uses "" as the default, so an absent id, a failed read and a stored empty string all give
     * the same result.
     */
    public String getString(final int fieldId) {
        return getString(fieldId, "");
    }

    /**
     * Reads only element 0, so a field stored from a MapObject array with several elements yields
     * just its first entry.
     */
    public MapObject getObject(final int fieldId, final MapObject def) {
        try {
            return this.fields.get(fieldId).getObjectAt(0);
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    /**
     * This read has two stages. If getBooleans() throws, the fallback allocates size() slots and
     * reads indexes 0 to size-1 with getBooleanAt. For example, a field of size 3 gives reads at
     * 0, 1 and 2, and a failure at any index throws away the partial array and returns def. An
     * absent id fails both stages and returns def.
     */
    public boolean[] getBooleans(final int fieldId, final boolean[] def) {
        try {
            return this.fields.get(fieldId).getBooleans();
        } catch (Exception ex) {
            // Silently ignore
        }

        try {
            final FieldValue value = this.fields.get(fieldId);
            final boolean[] array = new boolean[value.size()];

            for (int i = 0; i < array.length; i++) {
                array[i] = value.getBooleanAt(i);
            }

            return array;
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    /**
     * Returns the one shared zero-length static array. Being empty, it cannot carry data from one
     * caller to another.
     */
    public boolean[] getBooleans(final int fieldId) {
        return getBooleans(fieldId, EMPTY_BOOLEAN_ARRAY);
    }

    /**
     * Follows the same two-stage read as getBooleans. The fallback produces an array of exactly
     * size() bytes, built through getByteAt.
     */
    public byte[] getBytes(final int fieldId, final byte[] def) {
        try {
            return this.fields.get(fieldId).getBytes();
        } catch (Exception ex) {
            // Silently ignore
        }

        try {
            final FieldValue value = this.fields.get(fieldId);
            final byte[] array = new byte[value.size()];

            for (int i = 0; i < array.length; i++) {
                array[i] = value.getByteAt(i);
            }

            return array;
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public byte[] getBytes(final int fieldId) {
        return getBytes(fieldId, EMPTY_BYTE_ARRAY);
    }

    public short[] getShorts(final int fieldId, final short[] def) {
        try {
            return this.fields.get(fieldId).getShorts();
        } catch (Exception ex) {
            // Silently ignore
        }

        try {
            final FieldValue value = this.fields.get(fieldId);
            final short[] array = new short[value.size()];

            for (int i = 0; i < array.length; i++) {
                array[i] = value.getShortAt(i);
            }

            return array;
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public short[] getShorts(final int fieldId) {
        return getShorts(fieldId, EMPTY_SHORT_ARRAY);
    }

    public char[] getChars(final int fieldId, final char[] def) {
        try {
            return this.fields.get(fieldId).getChars();
        } catch (Exception ex) {
            // Silently ignore
        }

        try {
            final FieldValue value = this.fields.get(fieldId);
            final char[] array = new char[value.size()];

            for (int i = 0; i < array.length; i++) {
                array[i] = value.getCharAt(i);
            }

            return array;
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public char[] getChars(final int fieldId) {
        return getChars(fieldId, EMPTY_CHAR_ARRAY);
    }

    /**
     * Uses the same two-stage read. A field stored by put(int, int) comes back as an array of
     * length 1 holding that value.
     */
    public int[] getInts(final int fieldId, final int[] def) {
        try {
            return this.fields.get(fieldId).getInts();
        } catch (Exception ex) {
            // Silently ignore
        }

        try {
            final FieldValue value = this.fields.get(fieldId);
            final int[] array = new int[value.size()];

            for (int i = 0; i < array.length; i++) {
                array[i] = value.getIntAt(i);
            }

            return array;
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public int[] getInts(final int fieldId) {
        return getInts(fieldId, EMPTY_INT_ARRAY);
    }

    public long[] getLongs(final int fieldId, final long[] def) {
        try {
            return this.fields.get(fieldId).getLongs();
        } catch (Exception ex) {
            // Silently ignore
        }

        try {
            final FieldValue value = this.fields.get(fieldId);
            final long[] array = new long[value.size()];

            for (int i = 0; i < array.length; i++) {
                array[i] = value.getLongAt(i);
            }

            return array;
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public long[] getLongs(final int fieldId) {
        return getLongs(fieldId, EMPTY_LONG_ARRAY);
    }

    public float[] getFloats(final int fieldId, final float[] def) {
        try {
            return this.fields.get(fieldId).getFloats();
        } catch (Exception ex) {
            // Silently ignore
        }

        try {
            final FieldValue value = this.fields.get(fieldId);
            final float[] array = new float[value.size()];

            for (int i = 0; i < array.length; i++) {
                array[i] = value.getFloatAt(i);
            }

            return array;
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public float[] getFloats(final int fieldId) {
        return getFloats(fieldId, EMPTY_FLOAT_ARRAY);
    }

    public double[] getDoubles(final int fieldId, final double[] def) {
        try {
            return this.fields.get(fieldId).getDoubles();
        } catch (Exception ex) {
            // Silently ignore
        }

        try {
            final FieldValue value = this.fields.get(fieldId);
            final double[] array = new double[value.size()];

            for (int i = 0; i < array.length; i++) {
                array[i] = value.getDoubleAt(i);
            }

            return array;
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public double[] getDoubles(final int fieldId) {
        return getDoubles(fieldId, EMPTY_DOUBLE_ARRAY);
    }

    /**
     * Uses the same two-stage read. When the fallback runs, each slot holds whatever getStringAt
     * returns for that index.
     */
    public String[] getStrings(final int fieldId, final String[] def) {
        try {
            return this.fields.get(fieldId).getStrings();
        } catch (Exception ex) {
            // Silently ignore
        }

        try {
            final FieldValue value = this.fields.get(fieldId);
            final String[] array = new String[value.size()];

            for (int i = 0; i < array.length; i++) {
                array[i] = value.getStringAt(i);
            }

            return array;
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public String[] getStrings(final int fieldId) {
        return getStrings(fieldId, EMPTY_STRING_ARRAY);
    }

    /**
     * A field stored with put(int, MapObject) comes back as a one-element array. The returned
     * objects are the stored instances themselves, so changes to them are visible through this
     * object.
     */
    public MapObject[] getObjects(final int fieldId, final MapObject[] def) {
        try {
            return this.fields.get(fieldId).getObjects();
        } catch (Exception ex) {
            // Silently ignore
        }

        try {
            final FieldValue value = this.fields.get(fieldId);
            final MapObject[] array = new MapObject[value.size()];

            for (int i = 0; i < array.length; i++) {
                array[i] = value.getObjectAt(i);
            }

            return array;
        } catch (Exception ex) {
            // Silently ignore
        }

        return def;
    }

    public MapObject[] getObjects(final int fieldId) {
        return getObjects(fieldId, EMPTY_MAPOBJECT_ARRAY);
    }

    @Override
    public String toString() {
        // Renders every field through fieldsToString, which appends each FieldValue's own
        // toString. Output length therefore grows with the number and size of the fields.
        return "MapObject{type=" + getMapObjectType(this.objectId) + ", fields=" + fieldsToString(this.fields) + '}';
    }

    /**
     * Gives the type name and the field count only, leaving field values out of the text.
     */
    public String minimizedToString() {
        return "MapObject{type=" + getMapObjectType(this.objectId) + ", fieldsSize=" + this.fields.size() + '}';
    }

    /**
     * A failed lookup is turned into a thrown exception so that it shares the single fallback path
     * below. For example, id 42 with no matching constant prints as "42".
     */
    private static String getMapObjectType(final int objectId) {
        try {
            final String objectType = mapObjectsTypes.get(objectId);

            if (objectType == null) {
                // A missing name is routed to the catch, so the numeric fallback below covers both
                // a null lookup and any other failure.
                throw new Exception();
            }

            return objectType;
        } catch (Exception ex) {
            // Silently ignore
        }

        return String.valueOf(objectId);
    }

    /**
     * Uses the same layout as a standard map's toString, but each key is shown through
     * Fields.forValueAsString. Entries appear in HashMap iteration order, not insertion order.
     */
    private String fieldsToString(final HashMap<Integer, FieldValue> fields) {
        final Iterator<Map.Entry<Integer, FieldValue>> iterator = fields.entrySet().iterator();

        // An empty map returns "{}" at once, so the loop below can call next() before checking
        // hasNext().
        if (!iterator.hasNext()) {
            return "{}";
        }

        final StringBuilder sb = new StringBuilder();

        sb.append('{');

        while (true) {
            final Map.Entry<Integer, FieldValue> entry = iterator.next();
            final Integer key = entry.getKey();
            final FieldValue value = entry.getValue();

            sb.append(Fields.forValueAsString(key));
            sb.append('=');
            sb.append(value);

            // The separator is appended only when another entry follows, so two entries give
            // "{a=x, b=y}" with no trailing comma.
            if (!iterator.hasNext()) {
                return sb.append('}').toString();
            }

            sb.append(',').append(' ');
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash combines the map's hash, which depends on each FieldValue's hashCode, with the
        // object id. Mutating fields changes the hash, so an object stored as a HashMap key or in
        // a HashSet cannot be found there after a put or clear.
        result = prime * result + ((this.fields == null) ? 0 : this.fields.hashCode());
        result = prime * result + this.objectId;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes exactly rather than with instanceof means a subclass instance never
        // equals a plain MapObject. That keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        MapObject other = (MapObject) obj;
        // Field maps are compared entry by entry through FieldValue.equals. A null map equals only
        // another null map, which matches the 0 that hashCode uses for null.
        if (this.fields == null) {
            if (other.fields != null)
                return false;
        } else if (!this.fields.equals(other.fields))
            return false;
        if (this.objectId != other.objectId)
            return false;
        return true;
    }
}
