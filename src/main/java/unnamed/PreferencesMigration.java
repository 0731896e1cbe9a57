/*
 * Opens a SharedPreferences file named from a prefix and a name, moving entries between two files
 * when a second name is given. getPreferences returns the prefix+name file when oldName is blank.
 * Otherwise it returns the prefix+oldName file, and if that file is empty it first fills it from
 * prefix+name, which is then cleared and deleted. migratePreferences copies every entry from its
 * third argument into its fourth by value type, so the argument order at the call site decides the
 * direction.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class PreferencesMigration {

    public static SharedPreferences getPreferences(
        Context context, String prefix, String name, String oldName)
    {
        String newPrefsName = prefix + name;

        if(StringUtils3.isBlank(oldName)) {
            return context.getSharedPreferences(newPrefsName, Context.MODE_PRIVATE);
        }

        String oldPrefsName = prefix + oldName;

        SharedPreferences oldPrefs = context.getSharedPreferences(oldPrefsName, Context.MODE_PRIVATE);
        if(oldPrefs.getAll().isEmpty() ) {
            SharedPreferences newPrefs = context.getSharedPreferences(newPrefsName, Context.MODE_PRIVATE);
            // Here the source is newPrefs, the target is oldPrefs, and newPrefsName is the file
            // deleted afterwards.
            migratePreferences(context,newPrefsName,newPrefs,oldPrefs);
        }
        return oldPrefs;
    }

    // Copies all entries into the target preferences, then clears and deletes the source file.
    public static void migratePreferences(Context context, String oldPrefsName,
        SharedPreferences oldPreferences, SharedPreferences newPreferences )
    {
        Map<String, ?> values = oldPreferences.getAll();
        // An empty source leaves both files untouched, and nothing is deleted.
        if(values.isEmpty())
            return;

        SharedPreferences.Editor editor = newPreferences.edit();
        for (Map.Entry<String, ?> entry : oldPreferences.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A null value is written with putString(key, null), which SharedPreferences treats as
            // removing the key.
            if (value == null) {
                editor.putString(key, null);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                // Copies the set element by element, so the target stores its own HashSet rather
                // than the instance returned by the source's getAll.
                Set<String> newSet = new HashSet<>();
                Set<String> valueSet = (Set<String>) value;
                Iterator<String> valueSetIterator = valueSet.iterator();
                while (valueSetIterator.hasNext()) {
                    String element = valueSetIterator.next();
                    newSet.add(element);
                }
                editor.putStringSet(key, newSet);
            } else {
                // Throwing here abandons the editor before apply, so neither file changes and the
                // source is not deleted.
                throw new IllegalArgumentException("Unknown value: '" + value + "', key: ''.");
            }
        }
        // The target is written asynchronously by apply, while the source is cleared with a
        // blocking commit and its file then deleted.
        editor.apply();
        oldPreferences.edit().clear().commit();
        context.deleteSharedPreferences(oldPrefsName);
    }
}
