package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to a service that several servers offer: the servers are tried in the order given,
 * each with the same path suffix (a query or a sub-resource) appended, and the first answer wins.
 * When every server fails, the last failure is thrown.
 */
public class ServerRequest {

    public static final int TIMEOUT_MS = 15000;

    public final String[] serverUrls;
    public final String suffix;

    public ServerRequest(String[] serverUrls, String suffix) {
        this.serverUrls = serverUrls;
        this.suffix = suffix;
    }

    public JSONObject fetchObject() throws IOException, JSONException {
        return new JSONObject(get(null));
    }

    public JSONArray fetchArray() throws IOException, JSONException {
        return new JSONArray(get(null));
    }

    /** A GET; a non-null body is sent as JSON with it. */
    public String get(String body) throws IOException {
        return send("GET", body);
    }

    /** A POST of the JSON body. */
    public String post(String body) throws IOException {
        return send("POST", body);
    }

    public final String send(String method, String body) throws IOException {
        IOException failure = new IOException("No server to send the request to");
        for (String server : serverUrls) {
            String address = suffix == null ? server : server + suffix;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod(method);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body.getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                }
                InputStream in = connection.getInputStream();
                try {
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        answer.write(buffer, 0, n);
                    }
                    return answer.toString("UTF-8");
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                failure = e;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        throw failure;
    }
}
