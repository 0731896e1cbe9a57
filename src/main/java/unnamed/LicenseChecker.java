package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the application's license key against the license server.
 *
 * The key and the client id are posted as a form ("key", "clientId") to the license URL; the server
 * answers with a JSON object whose "valid" member tells whether the license holds for this client.
 * Only an explicit {"valid": true} in a 200 answer passes: a missing key, another status, an
 * unreadable or negative answer is a failed check. A server that cannot be reached throws
 * IOException, so that the caller can try the next balancer; it never counts as a pass.
 */
public final class LicenseChecker {

    public static final int TIMEOUT = 15000;

    private LicenseChecker() {
    }

    public static boolean check(String url, String licenseKey, String clientId) throws IOException {
        if (url == null || licenseKey == null || licenseKey.length() == 0) {
            return false;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            String body = "key=" + URLEncoder.encode(licenseKey, "UTF-8")
                    + "&clientId=" + URLEncoder.encode(clientId == null ? "" : clientId, "UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            String answer = readAll(connection.getInputStream());
            try {
                JSONObject json = new JSONObject(answer);
                return json.optBoolean("valid", false);
            } catch (JSONException e) {
                Log.e("LicenseChecker", "Unreadable answer from the license server.", e);
                return false;
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
