/*
 * Wraps SharedPreferences for the string settings of one named store and gathers static helpers
 * for push-related values. Instances read and write strings in preferences obtained through
 * PreferencesMigration under a fixed prefix and the store name. The static methods keep the push
 * device id in the general config preferences and, when a user id is set, in that user's workspace
 * preferences too. They also store per-filter-set strings under keys prefixed by the filter set
 * id, and keep the messaging registration id in a separate preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.c2dm.C2DMessaging;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;

public class PreferenceStore
{
  public final SharedPreferences prefs;

  public PreferenceStore(Context context, String store, String app)
  {
    // Slashes in the store name become underscores, so "a/b" becomes "a_b"; a null name is passed
    // through unchanged.
    prefs = PreferencesMigration.getPreferences(context, "veldefen_multichart_", store != null ? store.replaceAll("/", "_") : store, app);
  }

  public String get(String key)
  {
    // Null when the key was never stored.
    return prefs.getString(key, null);
  }

  public void put(String key, String value)
  {
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putString(key, value);
    // commit writes synchronously on the calling thread.
    localEditor.commit();
  }

    public static int getPushDeviceId(Context context, CalendarSettings calendarSettings) {
        // Reads the user's workspace preferences when a user id is set, and the general config
        // otherwise. Returns -1 when no preferences are found or no id is stored.
        SharedPreferences prefs = calendarSettings != null && calendarSettings.getUserId() != null ?
            UserWorkspaceStore.getUserPreferences(context, calendarSettings) : UserConfigStorage.getPreferences(context);
        if (prefs == null) {
            return -1;
        } else {
            int intPushDevice = prefs.getInt("PUSH_DEVICE_ID", -1);
            return intPushDevice;
        }
    }

    public static void savePushDeviceId(Context context, int deviceId, CalendarSettings calendarSettings) {

        // The id always goes to the general config, and also to the user's preferences when a user
        // id is present. calendarSettings must not be null here, unlike in getPushDeviceId.
        SharedPreferences prefs = UserConfigStorage.getPreferences(context);
        prefs.edit ().putInt("PUSH_DEVICE_ID", deviceId).commit();

        if (calendarSettings.getUserId() != null) {
            prefs = UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, calendarSettings);
            prefs.edit ().putInt("PUSH_DEVICE_ID", deviceId).commit();
        }
    }

    public static void clearPushDeviceId(Context context, CalendarSettings calendarSettings) {
        // Passes the stored id, possibly -1, to PushRequests.removeDevice; the stored value itself
        // is not removed here.
        int deviceId = PreferenceStore.getPushDeviceId(context, calendarSettings);
        PushRequests.removeDevice(deviceId);
    }

    public static String getGcmRegistrationId(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);

        // A stored version of 1, including the default when none is stored, yields an empty id.
        // Registrations written by saveGcmRegistration, which stores version 3, are returned.
        String registrationId = prefs.getString("dm_registration", "");
        int registeredVersion = prefs.getInt("dm_registration_gcm_version", 1);
        return 1 == registeredVersion ? "" : registrationId;
    }

    public static void saveGcmRegistration(Context context, String registrationId){
        SharedPreferences.Editor editor = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit();
        editor.putString("dm_registration", registrationId);
        editor.putInt("dm_registration_gcm_version", 3);
        // apply writes asynchronously, unlike the commit calls elsewhere in this class.
        editor.apply();
    }


    public static void unregisterPush (Context context, CalendarSettings calendarSettings){
        // Clears older device ids first. If a registration id exists, it is bound to the stored
        // device id. Finally the token is registered again when the app session has a callback.
        C2DMessaging.clearOldPushDeviceIds(context);

        String id = getGcmRegistrationId(context);
        if (!id.isBlank())
             PushRequests.bindDevice(id, getPushDeviceId(context, calendarSettings));

        AppEnvironment2 session = AppEnvironment2.getInstance();
        if (null!= session && session.getCallback() != null)
            ((BaseApplication)context.getApplicationContext()).registerPushToken(context, calendarSettings);
    }

	public static void setPushLast30DaysNew (Context context, String filterSetId, String last30DaysNew){
		if (filterSetId == null)
			return;
		SharedPreferences.Editor editor = UserConfigStorage.getPreferences(context).edit();
		// The key is the filter set id followed by the suffix; a null filter set id writes
		// nothing.
		editor.putString(filterSetId + "PUSH_LAST_30_DAYS_NEW", last30DaysNew);
		editor.commit();
	}

	public static void clearPushLast30DaysNew(Context context, String filterSetId, String oldFilterSetId){
		// Without a null check, a null id yields a key beginning with "null", as Java string
		// concatenation gives.
		SharedPreferences.Editor editor = UserConfigStorage.getPreferences(context).edit();
		editor.remove(filterSetId + "PUSH_LAST_30_DAYS_NEW");
		editor.remove(oldFilterSetId + "PUSH_LAST_30_DAYS_NEW");
		editor.commit();
	}

	public static void clearPushLast30Days (Context context, String filterSetId){
		if(filterSetId == null)
			return;
		SharedPreferences.Editor editor = UserConfigStorage.getPreferences(context).edit();
		editor.remove(filterSetId + "PUSH_LAST_30_DAYS");
		editor.commit();
	}

	public static String getPushLast30DaysNew (Context context, String filterSetId, String oldFilterSetId){
		if (filterSetId == null)
			return null;
		// Reads through getPushStringWithFallback, which may move the value to the old id's key.
		return getPushStringWithFallback(context, filterSetId, oldFilterSetId, "PUSH_LAST_30_DAYS_NEW");
	}

	public static String getPushLast30Days (Context context, String filterSetId){
		if(filterSetId == null)
			return null;
		SharedPreferences prefs = UserConfigStorage.getPreferences(context);
		return prefs.getString(filterSetId + "PUSH_LAST_30_DAYS", null);
	}

    public static String getLastSeenUnmarked (CalendarSettings c, boolean clear){
        if(c.getUserId() == null)
            return null;
        SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, c);
        // When clear is set, the value is read first and then overwritten with null, which
        // SharedPreferences treats as removing the key.
        String ret = prefs.getString("PUSH_LAST_SEEN_UNMARKED", null);
        if(clear){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PUSH_LAST_SEEN_UNMARKED", null);
            editor.commit();
        }
        return ret;
    }

	public static void addLastSeenUnmarked (CalendarSettings cs, String value, boolean append){
		if(cs.getUserId() == null)
            return;

        SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, cs);
		SharedPreferences.Editor editor = prefs.edit();
		// Each value is wrapped in pipes. With append, successive calls give "|a|" and then
		// "|a||b|"; without it, the previous content is replaced.
		String add = "|" + value + "|";
		if(append)
			add = prefs.getString("PUSH_LAST_SEEN_UNMARKED", "") + add;
		editor.putString("PUSH_LAST_SEEN_UNMARKED", add);
		editor.commit();

	}

    // A value stored under newId is moved to oldId; otherwise the value under oldId is read.
    public static String getPushStringWithFallback(Context context, String newId, String oldId, String key){
        SharedPreferences prefs = UserConfigStorage.getPreferences(context);
        String val = prefs.getString(newId + key, null);

        // A blank value under the new key counts as missing, so the old key's value is returned,
        // possibly null.
        if(StringUtils3.isBlank(val)) {
            val = prefs.getString(oldId + key, null);
        }
        else{
            prefs.edit().remove(newId + key).putString(oldId + key, val).apply();
        }
        return val;
    }
}
