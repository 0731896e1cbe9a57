package com.veldefen.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings backup kept on the server under the user name plus a suffix. A backup is one JSON
 * object: the time it was made, the app's shared preferences (file by file, each value with its
 * type) and the app's XML settings and workspace files (base64 text by file name).
 */
public final class BackupUtils {

    public static final String BACKUP_SUFFIX = "_backup";

    /** The type tags of preference values in a backup. */
    public static final String TYPE_STRING = "s";
    public static final String TYPE_INT = "i";
    public static final String TYPE_LONG = "l";
    public static final String TYPE_FLOAT = "f";
    public static final String TYPE_BOOLEAN = "b";

    public enum JsonBackUpKeys {
        TIMESTAMP("timestamp"),
        PREFERENCES("preferences"),
        FILES("files");

        private final String key;

        JsonBackUpKeys(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    private BackupUtils() {
    }

    /** The server id of the user's backup; the writer and the reader both take it from here. */
    public static String appendBackupSuffix(String userName) {
        return userName + BACKUP_SUFFIX;
    }

    /** The folder of the app's shared preference files. */
    public static File getPreferencesDir(Context context) {
        return new File(context.getApplicationInfo().dataDir, "shared_prefs");
    }

    /** The app's XML files (settings, workspaces) at the top of its files folder. */
    public static File[] listSettingsFiles(Context context) {
        File[] files = context.getFilesDir().listFiles((dir, name) -> name.endsWith(".xml"));
        return files != null ? files : new File[0];
    }

    /** Builds the backup of the current settings, stamped with the current time. */
    public static JSONObject createBackup(Context context) throws JSONException, IOException {
        JSONObject backup = new JSONObject();
        backup.put(JsonBackUpKeys.TIMESTAMP.toString(), System.currentTimeMillis());

        JSONObject preferences = new JSONObject();
        File[] prefFiles = getPreferencesDir(context).listFiles((dir, name) -> name.endsWith(".xml"));
        if (prefFiles != null) {
            for (File prefFile : prefFiles) {
                String name = prefFile.getName().substring(0, prefFile.getName().length() - 4);
                SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                preferences.put(name, preferencesToJson(prefs));
            }
        }
        backup.put(JsonBackUpKeys.PREFERENCES.toString(), preferences);

        JSONObject files = new JSONObject();
        for (File file : listSettingsFiles(context)) {
            files.put(file.getName(), Base64.encodeToString(readFile(file), Base64.NO_WRAP));
        }
        backup.put(JsonBackUpKeys.FILES.toString(), files);
        return backup;
    }

    /** Each value becomes {"t": type tag, "v": value}; string sets are left out. */
    public static JSONObject preferencesToJson(SharedPreferences prefs) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            String type;
            if (value instanceof String) {
                type = TYPE_STRING;
            } else if (value instanceof Integer) {
                type = TYPE_INT;
            } else if (value instanceof Long) {
                type = TYPE_LONG;
            } else if (value instanceof Float) {
                type = TYPE_FLOAT;
            } else if (value instanceof Boolean) {
                type = TYPE_BOOLEAN;
            } else {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("t", type);
            item.put("v", value);
            json.put(entry.getKey(), item);
        }
        return json;
    }

    public static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int n = in.read(data, offset, data.length - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }
            return data;
        }
    }
}
