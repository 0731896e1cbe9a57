/*
 * Holds one user's answer to a disclaimer and turns it into JSON text. Only the user id comes from
 * the constructor; the other fields come from setters or direct assignment, and lang has no
 * setter.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class DisclaimerAcceptanceRequest {

	
	public boolean accepted;
	public String appId;
	public int disclaimerId;
	public String lang;
	public String userId;

	public DisclaimerAcceptanceRequest(String userId) {
		this.userId = userId;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setDisclaimerId(int disclaimerId) {
		this.disclaimerId = disclaimerId;
	}
	
	/**
	 * Keys are written capitalized. A null userId, appId or lang is left out of the object,
	 * because JSONObject.put with a null value removes the key. The boolean and int are always
	 * written.
	 */
	public String toJson() throws JSONException{
	    JSONObject obj = new JSONObject();
	    obj.put("UserId", userId);
	    obj.put("AppId", appId);
	    obj.put("Accepted", accepted);
	    obj.put("DisclaimerId", disclaimerId);
	    obj.put("Lang", lang);
	    return obj.toString();
	}
}
