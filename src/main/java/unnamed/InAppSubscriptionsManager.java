package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Client of the subscriptions server: reads a user's subscriptions (all, of one feature type, or
 * of one subscription id) and submits new subscriptions (purchases, trials). The configured
 * server addresses are alternatives, tried in order until one answers. Every answer is a JSON
 * array of subscription records (see Subscription.fromJson).
 */
public class InAppSubscriptionsManager {

    public static final String TAG = "InAppSubscriptions";
    public static final int TIMEOUT_MS = 15000;

    public static final String STATUS_PAGE = "GetSubscriptionStatus.aspx";
    public static final String LIST_PAGE = "GetSubscriptions.aspx";
    public static final String ADD_PAGE = "AddSubscription.aspx";

    /** Base addresses of the subscriptions server, each ending with "/". */
    public final String[] servers;

    public InAppSubscriptionsManager(String[] servers) {
        this.servers = servers;
    }

    /**
     * Whether the stored subscription grants access now: one is stored and it has not expired.
     */
    public static boolean isActive(Subscription subscription) {
        return SubscriptionUtils.isActive(subscription);
    }

    /**
     * Loads, on a worker thread, the subscriptions of the trading account key. The listener is
     * told when the load starts, and gets the records through onDataLoaded when a server answered.
     */
    public void fetchStatus(final String tradingAccountKey, final DataLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onLoadStarted();
                JSONArray answer = null;
                try {
                    answer = get(STATUS_PAGE + "?token=" + encode(tradingAccountKey));
                } catch (IOException e) {
                    Log.e(TAG, "Subscription status request failed.", e);
                } catch (JSONException e) {
                    Log.e(TAG, "Subscription status answer is no JSON array.", e);
                }
                if (answer != null) {
                    listener.onDataLoaded(answer);
                }
            }
        }, "subscription-status").start();
    }

    /**
     * The user's subscriptions; featureType and subscriptionId narrow the list when not null.
     */
    public RecordList getSubscriptions(String userId, String featureType, String subscriptionId)
            throws IOException, JSONException {
        StringBuilder page = new StringBuilder(LIST_PAGE).append("?userId=").append(encode(userId));
        if (featureType != null) {
            page.append("&featureType=").append(encode(featureType));
        }
        if (subscriptionId != null) {
            page.append("&subscriptionId=").append(encode(subscriptionId));
        }
        return RecordList.fromJson(get(page.toString()));
    }

    /**
     * The user's subscriptions of one feature type.
     */
    public RecordList fetchFeature(String userId, String featureType) throws IOException, JSONException {
        return getSubscriptions(userId, featureType, null);
    }

    /**
     * Submits the subscription, blocking. The listener is told when the request starts (callers
     * keep the request then, to send it again if no answer comes) and gets the server's records
     * of it through onDataLoaded.
     */
    public void sendRequest(Subscription3 request, DataLoadListener listener) {
        listener.onLoadStarted();
        JSONArray answer = null;
        try {
            answer = post(ADD_PAGE, request.toJson());
        } catch (IOException e) {
            Log.e(TAG, "Subscription request failed.", e);
        } catch (JSONException e) {
            Log.e(TAG, "Subscription request or answer is no valid JSON.", e);
        }
        if (answer != null) {
            listener.onDataLoaded(answer);
        }
    }

    public void submitRequest(Subscription3 request, DataLoadListener listener) {
        sendRequest(request, listener);
    }

    public static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    public final JSONArray get(String page) throws IOException, JSONException {
        return call(page, null);
    }

    public final JSONArray post(String page, String json) throws IOException, JSONException {
        return call(page, json);
    }

    /**
     * Tries each server in turn; the first answer counts. Throws the last failure when none
     * answered.
     */
    public final JSONArray call(String page, String body) throws IOException, JSONException {
        IOException failure = new IOException("No subscriptions server configured");
        for (String server : servers) {
            if (server == null || server.length() == 0) {
                continue;
            }
            String base = server.endsWith("/") ? server : server + "/";
            try {
                return new JSONArray(read(base + page, body));
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    public static String read(String address, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    text.write(buffer, 0, n);
                }
                return text.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
