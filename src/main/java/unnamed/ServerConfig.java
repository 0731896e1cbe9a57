/*
 * Builds connection settings from the Host, Port, HttpsPort, AdapterSet, Username and IsHttps
 * entries of a JSON object, plus a session id and client id passed in separately. It then derives
 * the server's base URL from them.
 */
package unnamed;

import org.json.simple.JSONObject;

public class ServerConfig {

    public String host;
    public Long port;
    public Long httpsPort;
    public String adapterSet;
    public String username;
    public String sessionId;
    public String clientId;
    public boolean https;

    public ServerConfig(JSONObject serverConfigJsonObj, String sessionId, String sessionClientId) {
        host = (String)serverConfigJsonObj.get("Host");
        port = (Long)serverConfigJsonObj.get("Port");
        httpsPort = (Long)serverConfigJsonObj.get("HttpsPort");
        adapterSet = (String)serverConfigJsonObj.get("AdapterSet");
        username = (String)serverConfigJsonObj.get("Username");
        this.sessionId = sessionId;
        this.clientId = sessionClientId;
        // Unboxing throws if IsHttps is missing. Each cast throws ClassCastException if the JSON
        // value has another type; json-simple parses whole numbers as Long.
        https = (Boolean)serverConfigJsonObj.get("IsHttps");
    }

    public String getAdapterSet() {
        return adapterSet;
    }

    public String getBaseUrl() {
        return (https ? "https" : "http") + "://" + host + ":" + (https ? httpsPort : port);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUsername() {
        return username;
    }

}
