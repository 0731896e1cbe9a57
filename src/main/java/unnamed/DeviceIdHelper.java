package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id used when the platform gives none: generated once and kept in the app's
 * preferences, so that it stays the same across starts.
 */
public class DeviceIdHelper {
    public static synchronized String generate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = prefs.getString("generated_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("generated_device_id", id).apply();
        }
        return id;
    }
}
