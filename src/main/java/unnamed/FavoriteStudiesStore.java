/*
 * Stores favourite studies as string values under string keys in SharedPreferences chosen by a
 * symbol group key and a user key through PreferencesMigration; put overwrites and commits, and
 * getAll copies every entry into a new map.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class FavoriteStudiesStore {

	public final SharedPreferences prefs;

	public FavoriteStudiesStore(Context context, String symbolGroupKey, String userKey) {
		if (symbolGroupKey != null) {
			// A group key such as "fx/majors" is used as "fx_majors".
			symbolGroupKey = symbolGroupKey.replaceAll("/", "_");
		}
		prefs = PreferencesMigration.getPreferences(context, "veldefen_favorite_studies_", symbolGroupKey, userKey);
	}

	public void clearAll() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		// commit writes synchronously before returning.
		edit.commit();
	}

	public Map<String, String> getAll() {
		Map<String, String> result = new HashMap<String, String>();
		for (String key : prefs.getAll().keySet()) {
			result.put(key, prefs.getString(key, null));
		}
		return result;
	}

	public void put(String stEvent, String json) {
		SharedPreferences.Editor edit = prefs.edit();
		if (prefs.contains(stEvent)) {
			edit.remove(stEvent);
		}
		edit.putString(stEvent, json);
		edit.commit();
	}

}
