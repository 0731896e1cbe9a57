/*
 * Carries a user id, an app id and policy acceptances, and serialises them with org.json. toJson
 * builds an object with UserId, AppId and a Policies array holding one Accepted/DisclaimerId
 * object per PolicyAcceptance, in array order, and returns it as a string.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyAcceptanceRequest {

	
	public String userId;
	public String appId;
	
	public PolicyAcceptance[] policies;
	
	public PolicyAcceptanceRequest(String userId, String appId, PolicyAcceptance[] policies) {
		this.userId = userId;
		this.appId = appId;
		this.policies = policies;
    }
	
	public String toJson() throws JSONException {
		JSONObject lvSubscriptionJO = new JSONObject();
        lvSubscriptionJO.put("UserId", userId);
        lvSubscriptionJO.put("AppId", appId);
        
        
        JSONArray policiesJO = new JSONArray();
        // policies must be non-null; a null array throws NullPointerException here, and a null
        // element throws inside isAccepted.
        for(int i=0;i<this.policies.length;i++){
        	JSONObject po = new JSONObject();
        	po.put("Accepted", PolicyAcceptance.isAccepted(this.policies[i]));
        	po.put("DisclaimerId", PolicyAcceptance.getDisclaimerId(this.policies[i]));
        	policiesJO.put(po);
        }
        
        lvSubscriptionJO.put("Policies", policiesJO); 
        return lvSubscriptionJO.toString();
	}


	public static class PolicyAcceptance {
		
		public boolean accepted;
		public int disclaimerId;
		
		public PolicyAcceptance(boolean accepted, int disclaimerId) {
            super();
            this.accepted = accepted;
            this.disclaimerId = disclaimerId;
        }
		
		
		public static boolean isAccepted(PolicyAcceptance policyAcceptance) {
			return policyAcceptance.accepted;
		}
		
		public static int getDisclaimerId(PolicyAcceptance policyAcceptance) {
			return policyAcceptance.disclaimerId;
		}
	}

}
