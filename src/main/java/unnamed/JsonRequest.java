package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET for a JSON object sent to the balancer servers in turn: each server address is joined with the same query
 * text, and the first server that answers gives the object. A server that fails with an IOException is skipped.
 */
public class JsonRequest {

	public final String[] servers;
	public final String query;

	public JsonRequest(String[] servers, String query) {
		this.servers = servers;
		this.query = query;
	}

	/**
	 * @return the answer of the first server that answers, or null when there is no server; when every server fails,
	 *         the last server's IOException is thrown
	 */
	public JSONObject getJson() throws JSONException, MalformedURLException, IOException {
		IOException failure = null;
		for (int i = 0; i < servers.length; i++) {
			try {
				return new JSONObject(read(servers[i] + query));
			} catch (MalformedURLException e) {
				throw e;
			} catch (IOException e) {
				AndroidLogger.logError("Exception while requesting " + servers[i] + " - failover loop.", e);
				failure = e;
			}
		}
		if (failure != null) {
			throw failure;
		}
		return null;
	}

	public final String read(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
			reader.close();
			return text.toString();
		} finally {
			connection.disconnect();
		}
	}
}
