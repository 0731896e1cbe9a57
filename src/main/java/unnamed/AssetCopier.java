package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a remote file (config archive, trading provider package) to local storage.
 */
public final class AssetCopier {

    private AssetCopier() {
    }

    /**
     * Downloads url into the app's internal file outputName (read back with
     * Context.openFileInput). Returns false when the server answers with an HTTP error.
     */
    public static boolean download(String url, String outputName, Context context) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        try {
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                return false;
            }
            InputStream input = connection.getInputStream();
            try {
                FileUtils.copyStream(input, context.openFileOutput(outputName, Context.MODE_PRIVATE));
            } finally {
                input.close();
            }
            return true;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * Downloads remoteUrl into dest, overwriting it.
     */
    public static void copy(String remoteUrl, File dest) throws IOException {
        URLConnection connection = new URL(remoteUrl).openConnection();
        try {
            InputStream input = connection.getInputStream();
            try {
                FileUtils.copyStream(input, new FileOutputStream(dest));
            } finally {
                input.close();
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
