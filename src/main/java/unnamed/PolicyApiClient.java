/*
 * Client for three email-policy calls: fetching an account's opt-in state, sending a policy
 * acceptance and fetching disclaimers for a language. Each builds a ServerRequest over the
 * configured server URLs with a suffix, passes the raw JSON to the optional callback and then
 * returns the parsed result. On a caught exception the callback gets onEmpty, or onStatus(0) for
 * JSON errors in fetchAccount, the stack trace is printed and null is returned. fetchAccount also
 * returns null without any callback when the response is null.
 */
package unnamed;

import com.veldefen.communication.emailpolicy.EmailPolicyDisclaimer;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyApiClient {

    public String[] serverUrls;

    public PolicyApiClient(String[] serverUrls) {
        this.serverUrls = serverUrls;
    }

    public EmailOptInResponse fetchAccount(String uid, String appId, JsonResponseCallback callback) {
        try {
            // uid and appId are appended to the query as given, with no encoding.
            ServerRequest request = new ServerRequest(serverUrls, "?uid=" + uid + "&appId=" + appId);
            JSONObject response = request.fetchObject();
            if(response != null) {
                if(callback != null) {
                    // The callback sees the raw object before it is parsed into an
                    // EmailOptInResponse.
                    callback.onObject(response);
                }

                return EmailOptInResponse.fromJson(response);
            }
        } catch (MalformedURLException e) {
            if(callback != null) {
                callback.onEmpty();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if(callback != null) {
                callback.onEmpty();
            }
            e.printStackTrace();
        } catch (JSONException e) {
            if(callback != null) {
                callback.onStatus(0);
            }
            e.printStackTrace();
        }

        return null;
    }

    public EmailOptInResponse sendRequest(PolicyAcceptanceRequest policyAcceptanceRequest, boolean many, JsonResponseCallback callback) {
        try {
            ServerRequest request = new ServerRequest(serverUrls, null);
            String jsonRequest = policyAcceptanceRequest.toJson();
            // many selects POST or GET with the same JSON body; text that is not valid JSON makes
            // the JSONObject constructor throw, which leads to onEmpty and null.
            JSONObject response = new JSONObject(many ? request.post(jsonRequest) : request.get(jsonRequest));

            if(response != null) {
                if(callback != null) {
                    callback.onObject(response);
                }

                return EmailOptInResponse.fromJson(response);
            }
        } catch (JSONException e) {
            if(callback != null) {
                callback.onEmpty();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if(callback != null) {
                callback.onEmpty();
            }
            e.printStackTrace();
        }

        return null;
    }

    public EmailPolicyDisclaimer[] fetchDisclaimers(JsonResponseCallback callback, String language) {
        try {
            ServerRequest request = new ServerRequest(serverUrls, "-disclaimers?lang=" + language);
            JSONArray response = request.fetchArray();
            if(response != null) {
                if(callback != null) {
                    callback.onArray(response);
                }

                // One result is built per array element; if any element fails to parse, the whole
                // result is discarded and the callback receives onEmpty after it has already
                // received onArray.
                EmailPolicyDisclaimer[] disclaimers = new EmailPolicyDisclaimer[response.length()];
                for(int i = 0; i < response.length(); i++) {
                    disclaimers[i] = EmailPolicyDisclaimer.fromJson(response.getJSONObject(i));
                }
                return disclaimers;
            }

        } catch (MalformedURLException e) {
            if(callback != null) {
                callback.onEmpty();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if(callback != null) {
                callback.onEmpty();
            }
            e.printStackTrace();
        } catch (JSONException e) {
            if(callback != null) {
                callback.onEmpty();
            }
            e.printStackTrace();
        }

        return null;
    }
}
