/*
 * Per-user configuration storage built on a file store. It creates an application folder under the
 * base directory and a folder per user key beneath it, then moves the workspace base directory
 * into the user folder. Config files are looked up under the user file name first and then under
 * the default name, in the user folder, the application folder or the bundled assets. Credentials,
 * the disclaimer and the registered user list are kept in one shared preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldefen.core.login.Disclaimer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration storage kept per user under the application folder
 */
public class UserConfigStorage extends ConfigFileStore {

    public final File appDir;
    public final File userDir;

    public UserConfigStorage(Context context, String userKey)
    {
        super(context, getPreferences(context));

        // File.mkdir creates only the last path level, so the base directory must already exist
        // for the application folder to be made.
        if (!appDir.exists())
            appDir.mkdir();

        // deal with the case of no user info
        userKey = (StringUtils3.isBlank(userKey) ? "null" : userKey);

        // create user folder, if needed
        userDir = new File(appDir, userKey);
        // Every key that StringUtils3 treats as blank ends up in the same folder, named by the
        // literal text null, so such sessions share their stored files.
        if (!userDir.exists())
           userDir.mkdir();

        // workspaces are kept per user
        setBaseDir(new File(userDir, "workspaces"));
    }

    public static SharedPreferences getPreferences(Context context)
    {
        // The file name is constant, so every instance, whatever its user key, reads and writes
        // the same preferences.
        return context.getSharedPreferences("netdaniafx", Context.MODE_PRIVATE);
    }

    /**
     * Application folder under the base directory
     */
    {
        // Instance initializers run right after the superclass constructor returns, so appDir is
        // built from the baseDir set there and exists before the constructor body checks it.
        appDir = new File(baseDir, "application");
    }

    /**
     * Opens app config-state stream
     */
    public InputStream openConfigEvents()
    {
        return openChildStream(userDir, "configEvents.xml");
    }

    /**
     * Open app config stream for common config
     */
    public InputStream openConfig()
    {
        InputStream s = openChildStream(userDir, getUserConfigFileName());
        // If the user-named file gives null, the default name is tried; a null from that second
        // lookup is returned as is.
        return s != null ? s : openChildStream(userDir, getDefaultConfigFileName());
    }

    public InputStream openAssetConfig() throws IOException
    {
        InputStream s;
        try {
            // A missing user-named asset is caught and replaced by the default asset; if that one
            // is missing too, its IOException reaches the caller.
            s = getContext().getAssets().open("config/" + getUserConfigFileName());
        }
        catch (FileNotFoundException e) {
            s = null;
        }
        return s != null ? s : getContext().getAssets().open("config/" + getDefaultConfigFileName());
    }

    public InputStream openConfigBackup()
    {
        return readPreferenceStream("CONFIG_BACKUP");
    }

    /**
     * Maps lower-case country codes to country names
     */
    public Map getCountryNames()
    {
        Map map = new Hashtable();
        // Seeded before parsing, so a list entry whose code lower-cases to eu replaces this name.
        map.put("eu", "European Union");

        String json = ApplicationConfigStore.countryListJson();

        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                // A JSONException at any entry ends the loop there, and entries already added stay
                // in the returned map.
                JSONArray arr = obj.getJSONArray("v");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject li = arr.getJSONObject(i);
                    // Codes are lower-cased, so two codes differing only in case share one key and
                    // the later entry wins.
                    map.put(li.getString("c").toLowerCase(), li.getString("n"));
                }
            }
            catch (JSONException e) {
                // skip
            }
        }

        return map;
    }

    /**
     * Decrypts a file
     */
    public String decrypt(String filename)
    {
        try {
            // The decrypted bytes are turned into text with the platform default charset; on a
            // security or I/O failure the trace is printed and null is returned.
            return new String (EncryptedFiles.readEncrypted(context, userDir, filename));
        }
        catch (GeneralSecurityException| IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This clears credentials from storage
     */
    public void clearCredentials()
    {
        SharedPreferences.Editor editor = preferences.edit();
        // Putting null through a SharedPreferences editor removes the key, and commit writes these
        // changes synchronously.
        editor.putString("PASSWORD_MD5", null);
        editor.putString("GROUP", null);

        editor.commit();
    }

    public void fetchConfig(WorkspaceModel remoteState, ShortMapping projectBindingStateContext)
    {
        // Writes into the application folder rather than the user folder, which is where
        // openLocalConfig looks first.
        saveWorkspaceAndStudies(appDir, getUserConfigFileName(), remoteState, true, projectBindingStateContext, true);
    }

    public void saveDisclaimer(Disclaimer disclaimer)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("disclaimer", StringUtils3.serializeToBase64(disclaimer));
        // The version key stores the disclaimer id, and the update stamp is Unix time in whole
        // seconds cast to int.
        editor.putInt("disclaimer_version", disclaimer.getId());
        editor.putInt("disclaimer_last_update", (int)(System.currentTimeMillis() / 1000l));

        editor.commit();
    }

    /**
     * Writes an encrypted file.
     */
    public boolean encrypt(String filename, String clear)
    {
        try {
            // Failures are reported as false after printing the trace, never as an exception.
            EncryptedFiles.writeEncrypted(context, userDir, filename, clear);
            return true;
        }
        catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void saveConfigEvents(ItemBatch batch) throws IOException
    {
        writeFormattedConfig(userDir, "configEvents.xml", batch);
    }

    public void saveConfig(InputStream content) throws IOException
    {
        // Writes under the user file name in the user folder, which openConfig reads before the
        // default name.
        FileUtils.copyToFile(content, new File(userDir, getUserConfigFileName()));
    }

    public Set getRegisteredUsers()
    {
        // The registered users live as one comma-separated string under a single key.
        return StringUtils3.splitToSet(preferences.getString("REGISTERED_USERS", null), "\\,");
    }

    public void copyDefaultConfig()
    {
        // The default-named file is deleted only when deleting the user-named one reports failure.
        if (!FileUtils.deleteFileNamed(userDir + "/" + getUserConfigFileName(), context))
            FileUtils.deleteFileNamed(userDir + "/" + getDefaultConfigFileName(), context);
    }

    public InputStream openLocalConfig()
    {
        // Same fallback order as openConfig, applied to the application folder.
        InputStream s = openChildStream(appDir, getUserConfigFileName());
        return s != null ? s : openChildStream(appDir, getDefaultConfigFileName());
    }

    public InputStream openAssetConfigCopy() throws IOException
    {
        InputStream s;
        try {
            s = getContext().getAssets().open("config/" + getUserConfigFileName());
        }
        catch (FileNotFoundException e) {
            s = null;
        }
        // Same lookup and exception behavior as openAssetConfig.
        return s != null ? s : getContext().getAssets().open("config/" + getDefaultConfigFileName());
    }

    public InputStream openConfigBackupDemo()
    {
        // Reads the demo backup key through the same helper as openConfigBackup.
        return readPreferenceStream("CONFIG_BACKUP_DEMO");
    }
}
