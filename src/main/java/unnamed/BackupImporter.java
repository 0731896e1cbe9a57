/*
 * Restores a JSON backup in two passes. The preferences section maps each preference file name to
 * an object of keyed entries, and restorePreferences writes them through one editor per file. The
 * files section maps file names to Base64 text, and each is decoded and written over the file of
 * that name in the app's files directory. Either section may be absent and is then skipped.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.veldefen.ui.BackupUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a backup made by BackupUtils.createBackup back into the app: each preference file gets
 * the backup's values (other keys are kept) and each settings file is replaced by its copy.
 */
public class BackupImporter {

    public final Context context;

    public BackupImporter(Context context) {
        this.context = context;
    }

    /**
     * A JSONException from a malformed entry or an IOException from a write stops the import
     * midway, and the preference files and files handled before it stay written.
     */
    public void importBackup(JSONObject backup) throws JSONException, IOException {
        JSONObject preferences = backup.optJSONObject(BackupUtils.JsonBackUpKeys.PREFERENCES.toString());
        if (preferences != null) {
            for (Iterator<String> names = preferences.keys(); names.hasNext(); ) {
                String name = names.next();
                restorePreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE), preferences.getJSONObject(name));
            }
        }

        JSONObject files = backup.optJSONObject(BackupUtils.JsonBackUpKeys.FILES.toString());
        if (files != null) {
            for (Iterator<String> names = files.keys(); names.hasNext(); ) {
                String name = names.next();
                // Only plain names: a backup cannot write outside the files folder.
                if (name.contains("/") || name.contains("..")) {
                    continue;
                }
                // Base64.decode throws IllegalArgumentException when the text is not valid Base64.
                byte[] data = Base64.decode(files.getString(name), Base64.NO_WRAP);
                // FileOutputStream truncates an existing file, so the copy replaces it wholesale;
                // try-with-resources closes the stream even when the write fails.
                try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
                    out.write(data);
                }
            }
        }
    }

    /**
     * Each entry is an object with its type tag under "t" and its value under "v". An entry whose
     * tag matches none of the five BackupUtils types is skipped, and keys absent from the backup
     * keep their stored values.
     */
    public final void restorePreferences(SharedPreferences prefs, JSONObject values) throws JSONException {
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject item = values.getJSONObject(key);
            String type = item.getString("t");
            if (BackupUtils.TYPE_STRING.equals(type)) {
                editor.putString(key, item.getString("v"));
            } else if (BackupUtils.TYPE_INT.equals(type)) {
                editor.putInt(key, item.getInt("v"));
            } else if (BackupUtils.TYPE_LONG.equals(type)) {
                editor.putLong(key, item.getLong("v"));
            } else if (BackupUtils.TYPE_FLOAT.equals(type)) {
                // The number is read as a double and narrowed to float, which rounds values with
                // more digits than a float can hold.
                editor.putFloat(key, (float) item.getDouble("v"));
            } else if (BackupUtils.TYPE_BOOLEAN.equals(type)) {
                editor.putBoolean(key, item.getBoolean("v"));
            }
        }
        // commit writes synchronously, so this file is on disk before the next preference file is
        // restored.
        editor.commit();
    }
}
