package unnamed;

import android.util.Log;

import com.veldefen.core.login.LoginTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the login server: the page of a LoginTypes value on the server, with the
 * request's values as query parameters, answered by a JSON object ("r" is the result code, "v"
 * the value). Also turns the JSON arrays of its answers into lists of labels.
 * <p>
 * The requests block, so they run on worker threads. A request that fails (no connection, no
 * JSON) answers null, which the callers treat as "no response".
 */
public class JsonArrayUtils {

    public static final String TAG = "JsonArrayUtils";
    public static final int TIMEOUT_MS = 15000;

    /** Base address of the login server; the page name is appended to it. */
    public final String server;
    /** The values given after the server, in the constructor's order. */
    public final String[] values;

    /**
     * Disclaimer request (REQUEST_DISCLAIMER, ACCEPT_DISCLAIMER): the user, the disclaimer id or
     * version, and the time of the last update the device knows.
     */
    public JsonArrayUtils(String server, String userId, String disclaimerId, String lastUpdate) {
        this.server = server;
        this.values = new String[]{userId, disclaimerId, lastUpdate};
    }

    /**
     * Account request (login, registration change, password change or reset, sent by execute)
     * or registration request (sent by send): ten values after the server, see ACCOUNT_KEYS and
     * REGISTRATION_KEYS.
     */
    public JsonArrayUtils(String server, String v1, String v2, String v3, String v4, String v5,
                          String v6, String v7, String v8, String v9, String v10) {
        this.server = server;
        this.values = new String[]{v1, v2, v3, v4, v5, v6, v7, v8, v9, v10};
    }

    /** Parameter names of the disclaimer request. */
    public static final String[] DISCLAIMER_KEYS = {"userId", "disclaimerId", "lastUpdate"};
    /** Parameter names of the account request. */
    public static final String[] ACCOUNT_KEYS = {"username", "password", "pin", "token",
            "newPassword", "lastUsername", "nickname", "email", "phone", "deviceKey"};
    /** Parameter names of the registration request, in the order DisclaimerActivity passes the form (the e-mail is the user name). */
    public static final String[] REGISTRATION_KEYS = {"firstName", "lastName", "company", "countryName",
            "country", "email", "phone", "passwordMd5", "tempPassword", "profile"};

    /**
     * Sends the account request (or, with three values, the disclaimer request).
     */
    public JSONObject execute(LoginTypes type) {
        return request(type);
    }

    /**
     * Sends the disclaimer request, or the account request with ten values.
     */
    public JSONObject request(LoginTypes type) {
        return load(buildUrl(type, values.length == 3 ? DISCLAIMER_KEYS : ACCOUNT_KEYS));
    }

    /**
     * Sends the registration request.
     */
    public JSONObject send(LoginTypes type) {
        return load(buildUrl(type, REGISTRATION_KEYS));
    }

    /**
     * The page's address with the values as query parameters; null values are left out.
     */
    public final String buildUrl(LoginTypes type, String[] keys) {
        String base = server == null ? "" : server;
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        StringBuilder url = new StringBuilder(type.buildUrl(base));
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            if (values[i] != null) {
                params.put(keys[i], values[i]);
            }
        }
        char separator = '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                url.append(separator).append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    /**
     * GETs the address and parses the answer, a JSON array that holds the result object first (as UserAccountApi
     * reads the same pages); null when that fails.
     */
    public static JSONObject load(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return new JSONArray(body.toString("UTF-8")).getJSONObject(0);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Login server request failed: " + String.valueOf(address).split("\\?", 2)[0]
                    + " (" + e.getClass().getSimpleName() + ")");
        } catch (JSONException e) {
            Log.e(TAG, "Login server answered no JSON object: " + String.valueOf(address).split("\\?", 2)[0], e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * The array's entries as text, in order, e.g. the profile or account names a server offers.
     */
    public static CharSequence[] toCharSequenceArray(JSONArray array) throws JSONException {
        CharSequence[] result = new CharSequence[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.getString(i);
        }
        return result;
    }

    public static CharSequence[] parseArray(JSONArray array) throws JSONException {
        return toCharSequenceArray(array);
    }

    public static List<String> toList(JSONArray array) throws JSONException {
        List<String> result = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }
}
