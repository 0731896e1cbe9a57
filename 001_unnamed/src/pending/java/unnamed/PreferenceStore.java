package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore
{
  public final SharedPreferences prefs;

  public PreferenceStore(Context context, String store, String app)
  {
    // Slashes in the store name become underscores. A null store name is passed through unchanged.
    prefs = PreferencesMigration.getPreferences(context, "veldefen_multichart_", store != null ? store.replaceAll("/", "_") : store, app);
  }

  public String get(String key)
  {
    // Returns null when the key is absent.
    return prefs.getString(key, null);
  }

  public void put(String key, String value)
  {
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putString(key, value);
    // commit writes synchronously, so the caller waits until the value is stored.
    localEditor.commit();
  }
}
