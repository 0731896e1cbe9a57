package unnamed;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/**
 * Map object.
 * Contains integer type, and object values.
 */
public class MapObject {
	/**
	 * Shared zero-length arrays used as defaults. They have no elements, so handing out one
	 * instance cannot leak changes between callers.
	 */
	public static final MapObject[] EMPTY_OBJECTS = new MapObject[] {};
	public static final boolean[] EMPTY_BOOLEANS  = new boolean[] {};
	public static final float[] EMPTY_FLOATS      = new float[] {};
	public static final long[] EMPTY_LONGS        = new long[] {};
	public static final double[] EMPTY_DOUBLES    = new double[] {};
	public static final int[] EMPTY_INTS          = new int[] {};
	public static final byte[] EMPTY_BYTES        = new byte[] {};
	public static final short[] EMPTY_SHORTS      = new short[] {};
	public static final char[] EMPTY_CHARS        = new char[] {};
	public static final String[] EMPTY_STRINGS    = new String[] {};

	/**
	 * Maps each id to a constant name, read by reflection from the fields declared in MapObjectTypes.
	 * getInt(null) needs a static field convertible to int. The first field that fails this ends
	 * the loop, and the exception is dropped, so only the names collected up to that point remain.
	 * getDeclaredFields has no guaranteed order, so if two fields share an id, which name wins is
	 * unspecified.
	 */
	public static HashMap fieldNames;
	static {
		try {
			fieldNames = new HashMap();
			Field[] fields = MapObjectTypes.class.getDeclaredFields();
			for (Field f : fields) {
				fieldNames.put(f.getInt(null), f.getName());
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the decimal id when no name is known, for example 42 -> "42".
	 */
	public static String fieldName(int id) {
		try {
			String s = (String) fieldNames.get(id);
			if (s == null) {
				throw new Exception();
			}
			return s;
		}
		catch (Exception e) {
			return String.valueOf(id);
		}
	}

	public final int type;
	/**
	 * Keyed by Integer field id, holding ArrayValue entries. The reference is final but the map is
	 * mutable, and getFields hands out this same map.
	 */
	public final HashMap values;

	/**
	 * Item constructor.
	 */
	public MapObject(int type) {
		this.type = type;
		this.values = new HashMap();
	}

	/**
	 * Null or "" leaves any existing entry untouched and returns null. A null return therefore
	 * does not show whether a value was stored.
	 */
	public ArrayValue putStringIfNotEmpty(int fieldId, String value) {
		return (value == null) || (value.length() == 0) ? null : putStrings(fieldId, new String[] { value });
	}

	/**
	 * PutObjectsIfNotEmpty stores objects in the value HashMap, but
	 * only if it is not null-reference or length is 0.
	 * @return the previous object value stored with associated with the fieldId,
	 * 			or null if none present
	 */
	public ArrayValue putObjectsIfNotEmpty(int fieldId, MapObject[] value) {
		// An empty or null array keeps the current entry rather than clearing it.
		return (value == null) || (value.length == 0) ? null : (ArrayValue) values.put(Integer.valueOf(fieldId), new ArrayValue(value));
	}

	/**
	 * Format the fields for easy use in the toString method.
	 */
	public final String formatFields(HashMap values) {
		// Entry order follows HashMap iteration and is unspecified. Field names come from
		// Fields.forValueAsString, not from fieldNames. The casts expect Integer keys and ArrayValue values;
		// any other entry type throws ClassCastException.
		Iterator iter = values.entrySet().iterator();
		if (!iter.hasNext()) {
			return "{}";
		}
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		while (true) {
			Map.Entry e = (Map.Entry) iter.next();
			Integer key = (Integer) e.getKey();
			ArrayValue value = (ArrayValue) e.getValue();
			sb.append(Fields.forValueAsString(key.intValue()));
			sb.append('=');
			sb.append(value);
			if (!iter.hasNext()) {
				return sb.append('}').toString();
			}
			sb.append(", ");
		}
	}

	/**
	 * Get value for specified field as boolean.
	 * <p>
	 * If field does not exist or value is not boolean, return defaultValue
	 * 
	 * @param id field id
	 * @param defaultValue value to return on errors
	 * @return value of field
	 */
	public boolean getBoolean(int id, boolean defaultValue) {
		// if conversion fails, return defaultValue.
		try {
			// A missing field makes the cast value null, and the resulting exception is caught, so
			// absence and a failed conversion both yield defaultValue. Index 0 reads the first
			// element.
			return ((ArrayValue) values.get(id)).getBoolean(0);
		} catch (Exception e) {
			// ok, throw and return default value
			return defaultValue;
		}
	}

	/**
	 * Get array of byte values from specified field.
	 * <p>
	 * If there is no array, but a single field value exist, an array of corresponding byte value is constructed and
	 * returned instead.
	 * 
	 * @param id field id
	 * @param defaultValue value to return on errors
	 * @return value of this specified field as an array of byte, or defaultValue
	 *         if field does not exist.
	 */
	public byte[] getBytes(int id, byte[] defaultValue) {
		try {
			return ((ArrayValue) values.get(id)).getBytes();
		} catch (Exception e) {
			// ok, first throw, try to convert from separate value if possible.
			// else return the default value.
			try {
				ArrayValue fv = (ArrayValue) values.get(id);
				// If any single element fails to convert, the whole default is returned, never a
				// partly filled array.
				final byte[] result = new byte[fv.size()];
				for (int i1 = 0; i1 < result.length; i1++) {
					result[i1] = fv.getByte(i1);
				}
				return result;
			} catch (Exception e1) {
				return defaultValue;
			}
		}
	}

	/**
	 * Get value for specified field as byte.
	 * <p>
	 * If field does not exist or value is not byte, return defaultValue
	 * 
	 * @param id field id
	 * @param defaultValue value to return on errors
	 * @return value of field
	 */
	public byte getByte(int id, byte defaultValue) {
		try {
			return ((ArrayValue) values.get(id)).getByte(0);
		} catch (Exception e) {
			// ok, return default
			return defaultValue;
		}
	}

	/**
	 * @return the fields values
	 */
	public HashMap getFields() {
		return values;
	}

	public HashMap getValues() {
		return values;
	}

	public int getType() {
		return type;
	}

	/**
	 * Equality depends on the type and on ArrayValue.equals for every entry. Keep hashCode built
	 * from the same two fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MapObject other = (MapObject) obj;
		if (values == null) {
			if (other.values != null) {
				return false;
			}
		} else if (!values.equals(other.values)) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		return true;
	}

	/**
	 * @param id field id
	 * @param defaultValue default value to return if not found
	 * @return the field value (or default value) as an int
	 */
	public int getInt(int id, int defaultValue) {
		try {
			return ((ArrayValue) values.get(id)).getInt(0);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * @param id field id
	 * @param defaultValue default value to return if not found
	 * @return the field value (or default value) as an array of int
	 */
	public int[] getInts(int id, int[] defaultValue) {
		try {
			// if conversion fails, try to read each item and return resulting
			// array.
			return ((ArrayValue) values.get(id)).getInts();
		} catch (Exception e) {
			try {
				ArrayValue fv = (ArrayValue) values.get(id);
				final int[] result = new int[fv.size()];
				for (int i = 0; i < result.length; i++) {
					result[i] = fv.getInt(i);
				}
				return result;
			} catch (Exception e1) {
				return defaultValue;
			}
		}
	}

	/**
	 * @param id field id
	 * @param defaultValue default value to return if not found
	 * @return the field value (or default value) as a long
	 */
	public long getLong(int id, long defaultValue) {
		try {
			// if conversion fails, return defaultValue.
			return ((ArrayValue) values.get(id)).getLong(0);
		} catch (Exception e) {
			// ok, throw and return default value
			return defaultValue;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With an empty values map (hashCode 0) and type 5: 31 * (31 * 1 + 0) + 5 = 966. Changing
		// values after inserting this object into a hash-based collection changes its hash.
		result = prime * result + ((values == null) ? 0 : values.hashCode());
		result = prime * result + type;
		return result;
	}

	/**
	 * @param id field id
	 * @param defaultValue default value to return if not found
	 * @return the field value (or default value) as a map object
	 */
	public MapObject getObject(int id, MapObject defaultValue) {

		try {
			// if conversion fails, return defaultValue.
			return ((ArrayValue) values.get(id)).getItem(0);
		} catch (Exception e) {
			// ok, throw and return default value
			return defaultValue;
		}

	}

	/**
	 * @param id field id
	 * @param defaultValue default value to return if not found
	 * @return the field value (or default value) as an MapObject array.
	 */
	public MapObject[] getObjects(int id, MapObject[] defaultValue) {
		try {
			return ((ArrayValue) values.get(id)).getItems();
		} catch (Exception e) {
			// ok, first throw, try to convert from separate value if possible.
			// else return the default value.
			try {
				final ArrayValue fv = (ArrayValue) values.get(id);
				final MapObject[] result = new MapObject[fv.size()];
				for (int i = 0; i < result.length; i++) {
					result[i] = fv.getItem(i);
				}
				return result;
			} catch (Exception e1) {
				return defaultValue;
			}
		}
	}

	/**
	 * @param id field id
	 * @return the field value as a string, or an empty string if not found
	 */
	public String getString(int id) {
		return getString(id, "");
	}

	/**
	 * @param id field id
	 * @return the field value (or default value) as a string
	 */
	public String getString(int id, String defaultValue) {
		try {
			// if conversion fails, return defaultValue.
			return ((ArrayValue) values.get(id)).getString(0);
		} catch (Exception e) {
			// ok, throw and return default value
			return defaultValue;
		}
	}

	public String getStringOrDefault(int id, String defaultValue) {
		return getString(id, defaultValue);
	}

	public String[] getStringsOrDefault(int id, String[] defaultValue) {
		return getStrings(id, defaultValue);
	}

	/**
	 * @param id field id
	 * @return the field value as a string array, or empty if not found
	 */
	public String[] getStrings(int id) {
		// Returns the shared EMPTY_STRINGS instance when the field is missing.
		return getStrings(id, EMPTY_STRINGS);
	}

	/**
	 * @param id field id
	 * @param defaultValue default value to return if not found
	 * @return the field value as a string array
	 */
	public String[] getStrings(int id, String[] defaultValue) {
		try {
			// if conversion fails, try to read each item and return resulting
			// array.
			return ((ArrayValue) values.get(id)).getStrings();
		} catch (Exception e) {
			try {
				final ArrayValue fv = (ArrayValue) values.get(id);
				final String[] result = new String[fv.size()];
				for (int i1 = 0; i1 < result.length; i1++) {
					result[i1] = fv.getString(i1);
				}
				return result;
			} catch (Exception e1) {
				// ok, first throw, and use default value
				return defaultValue;
			}
		}
	}

	/**
	 * PutBooleans stores array of booleans as a field value.
	 * @return the previous object value stored with associated with the fieldId,
	 * 			or null if none present
	 */
	public ArrayValue putBooleans(int fieldId, boolean[] value) {
		// Replaces any existing entry for fieldId. The previous entry is returned.
		return (ArrayValue) values.put(Integer.valueOf(fieldId), new ArrayValue(value));
	}

	/**
	 * Puts integer array in fieldValue.
	 *
	 * @return the previous object value stored with associated with the fieldId,
	 * 			or null if none present
	 */
	public ArrayValue putInts(int fieldId, int[] value) {
		return (ArrayValue) values.put(Integer.valueOf(fieldId), new ArrayValue(value));
	}

	/**
	 * Puts and integer value as the only value in a field value array
	 */
	public ArrayValue putInt(int fieldId, int value) {
		// Stored as a one-element array, so getInt(fieldId, d) reads it back from index 0.
		return putInts(fieldId, new int[] { value });
	}

	/**
	 * PutStrings stores array of Strings as a field value value.
	 */
	public ArrayValue putStrings(int fieldId, String[] value) {
		return (ArrayValue) values.put(Integer.valueOf(fieldId), new ArrayValue(value));
	}

	/**
	 * PutString stores a single String as a field value value.
	 */
	public ArrayValue putString(int fieldId, String value) {
		return putStrings(fieldId, new String[] { value });
	}

	public ArrayValue putLongs(int fieldId, long[] value) {
		return (ArrayValue) values.put(Integer.valueOf(fieldId), new ArrayValue(value));
	}

	public ArrayValue putLong(int fieldId, long value) {
		return putLongs(fieldId, new long[] { value });
	}

	public ArrayValue putObjects(int fieldId, MapObject[] value) {
		return (ArrayValue) values.put(Integer.valueOf(fieldId), new ArrayValue(value));
	}

	public ArrayValue putObject(int fieldId, MapObject value) {
		return putObjects(fieldId, new MapObject[] { value });
	}

	public ArrayValue putBoolean(int fieldId, boolean value) {
		return putBooleans(fieldId, new boolean[] { value });
	}

	@Override
	public String toString() {
		// An unnamed type prints as its number, through the fieldName fallback.
		return "MapObject{" + "type=" + fieldName(type) + ", fields=" + formatFields(values) + '}';
	}

}
