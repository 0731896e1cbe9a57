package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON utility methods.
 * 
 */
public abstract class JsonHelper {

    /**
     * Retrieves JSON object at the specified array key and index.
     * 
     * @param data JSON object.
     * @param arrayKey array key
     * @param index index into the array
     * @return JSON object at the specified array key and index.
     */
    public static JSONObject getObjectAt(final JSONObject data, final String arrayKey, final int index) {
        if (data == null) {
            return null;
        }
        // A missing key, a value that is not an array, an index out of range or an element that is
        // not an object all give null.
        try {
            final JSONArray array = data.getJSONArray(arrayKey);
            return array.getJSONObject(index);
        } catch (final JSONException e) {
            return null;
        }
    }

    /**
     * Retrieves JSON object array length.
     * 
     * @param data JSON object.
     * @param arrayKey array key
     * @return JSON object array length.
     */
    public static int getArrayLength(final JSONObject data, final String arrayKey) {
        if (data == null) {
            return 0;
        }
        // An absent or non-array key gives 0, the same result as an empty array.
        try {
            return data.getJSONArray(arrayKey).length();
        } catch (final JSONException e) {
            return 0;
        }
    }

    /**
     * Retrieves Boolean value at the given key or null if no boolean is found.
     * 
     * @param data JSON object to search.
     * @param key key holding boolean value.
     * @return Boolean value at the given key or null if no boolean is found.
     */
    public static Boolean getBoolean(final JSONObject data, final String key) {
        final String value = JsonHelper.getString(data, key);
        if (value == null || value.length() == 0) {
            return null;
        }
        // Only "true", in any letter case, gives TRUE; any other text gives FALSE, not null.
        return Boolean.valueOf(value);
    }

    /**
     * Retrieves Byte value at the given key or null if no byte is found.
     * 
     * @param data JSON object to search.
     * @param key key holding byte value.
     * @return Byte value at the given key or null if no byte is found.
     */
    public static Byte getByte(final JSONObject data, final String key) {
        final String value = JsonHelper.getString(data, key);
        if (value == null || value.length() == 0) {
            return null;
        }
        // Text outside -128..127 or not a number, such as "200", throws NumberFormatException to
        // the caller.
        return Byte.valueOf(value);
    }

    /**
     * Retrieves Date value at the given key or null if no date is found.
     * 
     * @param data JSON object to search.
     * @param key key holding Date value.
     * @return Date value at the given key or null if no date is found.
     */
    public static Date getDate(final JSONObject data, final String key) {
        final String value = JsonHelper.getString(data, key);
        // Blank text counts as absent here, unlike the other getters, which only reject empty
        // text.
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            // Unlike getInteger, text that does not parse gives null through the catch below.
            final Long timestamp = Long.valueOf(value);
            // Zero and negative values give null, so the epoch itself cannot be returned.
            if (timestamp <= 0) {
                return null;
            }
            // Value is in seconds, not milliseconds
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // E.g. 86400 becomes 86400000 ms, which is 1970-01-02T00:00:00Z.
            calendar.setTimeInMillis(timestamp * 1000);
            return calendar.getTime();

        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Retrieves Integer value at the given key or null if no integer is found.
     * 
     * @param data JSON object to search.
     * @param key key holding integer value.
     * @return Integer value at the given key or null if no integer is found.
     */
    public static Integer getInteger(final JSONObject data, final String key) {
        final String value = JsonHelper.getString(data, key);
        if (value == null || value.length() == 0) {
            return null;
        }
        // Non-numeric or out-of-range text throws NumberFormatException to the caller.
        return Integer.valueOf(value);
    }

    /**
     * Retrieves String value at the given key or null if no string is found.
     * 
     * @param data JSON object to search.
     * @param key key holding string value.
     * @return String value at the given key or null if no string is found.
     */
    public static String getString(final JSONObject data, final String key) {
        if (data == null) {
            return null;
        }
        try {
            // A missing key throws JSONException, turned into null here; every typed getter above
            // builds on this.
            return data.getString(key);
        } catch (final JSONException e) {
            return null;
        }
    }
}
