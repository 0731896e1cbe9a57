package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One disclaimer text as the disclaimer service sends it ("-disclaimers?lang=..."): its HTML
 * content and its version. Callers cache the content per language and version.
 */
public class DisclaimerText {
    public String content;
    public int version;

    public String getContent() {
        return content;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Content and Version are required (as the Version key of {@link DisclaimerAcceptance}); a
     * missing key throws JSONException.
     */
    public static DisclaimerText fromJson(JSONObject obj) throws JSONException {
        DisclaimerText disclaimer = new DisclaimerText();
        disclaimer.content = obj.getString("Content");
        disclaimer.version = obj.getInt("Version");
        return disclaimer;
    }
}
