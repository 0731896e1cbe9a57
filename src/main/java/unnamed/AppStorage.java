/*
 * Gives subclasses an Android context and the app-private directory "storage", resolved once at
 * construction, plus helpers that open a file only when it exists.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class AppStorage {
    public final Context context;
    public final File storageDir;

    public AppStorage(Context context) {
        this.context = context;
        storageDir = getStorageDir(context);
    }

    /**
     * Returns null instead of throwing when the file is absent, so callers must check;
     * FileInputStream can still throw if the file cannot be opened after the check.
     */
    public static InputStream openStream(File file) throws FileNotFoundException {
        return file.exists() ? new FileInputStream(file) : null;
    }

    public static InputStream openChildStream(File root, String fileName) throws FileNotFoundException {
        return openStream(new File(root, fileName));
    }

    public static File getStorageDir(Context context) {
        // getDir creates the directory if needed.
        return context.getDir("storage", Context.MODE_PRIVATE);
    }
}
