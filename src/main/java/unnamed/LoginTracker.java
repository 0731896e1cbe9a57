package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Reports a login server request that failed with an IOException to the analytics trackers.
 */
public abstract class LoginTracker {

    /**
     * Sends a "login_request_failed" event with the page that was asked for (host and path only, the
     * query holds the user's credentials) and the error.
     */
    public static void reportLoginFailure(IOException e, HttpURLConnection connection, AnalyticsTracker tracker) {
        if (tracker == null) {
            return;
        }
        HashMap attributes = new HashMap();
        URL url = connection != null ? connection.getURL() : null;
        if (url != null) {
            attributes.put("url", url.getHost() + url.getPath());
        }
        attributes.put("error", e.getClass().getSimpleName());
        String message = e.getMessage();
        if (message != null) {
            if (url != null && url.getQuery() != null) {
                message = message.replace("?" + url.getQuery(), "").replace(url.getQuery(), "");
            }
            attributes.put("message", message);
        }
        tracker.putAttributes("login_request_failed", attributes);
    }
}
