/*
 * Wraps calls to a disclaimer service made through ServerRequest, which receives the array of base
 * URLs and a path-and-query suffix. The two fetch methods build a query string, read a JSON object
 * and turn it into a DisclaimerAcceptance or DisclaimerText. sendRequest serializes an acceptance
 * request and sends it by POST or GET. On success each method passes the raw JSON to the
 * callback's onMessage; on a caught failure it calls onComplete. Each returns null whenever no
 * parsed result is produced.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Shared by every request this client makes; it is handed unchanged to each ServerRequest.
     */
    public String[] baseUrls;

    public ApiClient(String[] baseUrls) {
        this.baseUrls = baseUrls;
    }
    public DisclaimerAcceptance fetchUserInfo(String userId, String appId, String language, JsonCallback callback) {
        ServerRequest request;
        try {
            // The parameters are joined into the query as given, so uid 7, appId a and lang en
            // give the suffix ?uid=7&appId=a&lang=en.
            request = new ServerRequest(baseUrls, "?uid=" + userId + "&appId=" + appId + "&lang=" + language);
            JSONObject result = request.fetchObject();
            // A null result skips both the callback and parsing, so the method falls through to
            // return null.
            if (result != null) {
                if (callback != null) {
                    callback.onMessage(result);
                }
                return DisclaimerAcceptance.fromJson(result);
            }
        } catch (MalformedURLException e) {
            if (callback != null) {
                callback.onComplete();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (callback != null) {
                callback.onComplete();
            }
            e.printStackTrace();
        } catch (JSONException e) {
            if (callback != null) {
                callback.onComplete();
            }
            e.printStackTrace();
        }
        return null;
    }
    public DisclaimerText fetchDisclaimers(String locale, JsonCallback callback) {
        ServerRequest request;
        try {
            request = new ServerRequest(baseUrls, "-disclaimers?lang=" + locale);
            JSONObject result = request.fetchObject();
            if (result != null) {
                if (callback != null) {
                    callback.onMessage(result);
                }
                return DisclaimerText.fromJson(result);
            }
        } catch (MalformedURLException e) {
            if (callback != null) {
                callback.onComplete();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (callback != null) {
                callback.onComplete();
            }
            e.printStackTrace();
        } catch (JSONException e) {
            if (callback != null) {
                callback.onComplete();
            }
            e.printStackTrace();
        }
        return null;
    }
    public DisclaimerAcceptance sendRequest(DisclaimerAcceptanceRequest acceptance2, boolean useGet, JsonCallback callback) {
        ServerRequest request;
        try {
            // A null suffix is passed because the payload is handed to get or post instead.
            request = new ServerRequest(baseUrls, null);
            String json = acceptance2.toJson();
            String response;
            if (useGet) {
                response = request.get(json);
            } else {
                response = request.post(json);
            }
            JSONObject obj = new JSONObject(response);
            if (response != null) {
                if (callback != null) {
                    callback.onMessage(obj);
                }
                return DisclaimerAcceptance.fromJson(obj);
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onComplete();
            }
            e.printStackTrace();
        } catch (IOException e) {
            // A failed POST is retried once as GET by calling this method again with useGet true.
            // If that GET also fails, this branch reports onComplete instead of retrying again.
            if (!useGet) {
                return sendRequest(acceptance2, !useGet, callback);
            } else {
                if (callback != null) {
                    callback.onComplete();
                }
                e.printStackTrace();
            }
        }
        return null;
    }
}
