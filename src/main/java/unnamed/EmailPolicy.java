/*
 * Holds a user id and the email policy disclaimers parsed from a JSON object, with equality and a
 * readable string form.
 */
package unnamed;

import com.veldefen.communication.emailpolicy.EmailPolicyDisclaimer;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailPolicy {
	public String userId;
	public EmailPolicyDisclaimer[] policies;
	
	/**
	 * org.json throws JSONException when "UserId" or "Policies" is missing or has the wrong type,
	 * so partial input yields no object. Disclaimers keep the array's order, and an empty array
	 * gives a zero-length array.
	 */
	public static EmailPolicy fromJson(JSONObject json) throws JSONException {
		EmailPolicy policy = new EmailPolicy();
		policy.setUserId(json.getString("UserId"));
		JSONArray array = json.getJSONArray("Policies");
		EmailPolicyDisclaimer[] p = new EmailPolicyDisclaimer[array.length()];
		for(int i=0;i<array.length();i++) {
			p[i] = EmailPolicyDisclaimer.fromJson(array.getJSONObject(i));
		}
		policy.setPolicies(p);
		return policy;
	}
	
	public EmailPolicyDisclaimer[] getPolicies() {
		return policies;
	}
	public void setPolicies(EmailPolicyDisclaimer[] policies) {
		this.policies = policies;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * Policies are compared element by element with Arrays.equals, which relies on
	 * EmailPolicyDisclaimer.equals. Because classes are compared with getClass, an instance never
	 * equals one of a subclass. Two null user ids count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		EmailPolicy other = (EmailPolicy) obj;
		if (!Arrays.equals(policies, other.policies)) {
			return false;
		}
		if (userId == null) {
			if (other.userId != null) {
				return false;
			}
		} else if (!userId.equals(other.userId)) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		return "EmailPolicy [userId=" + userId + ", policies="
				+ Arrays.toString(policies) + "]";
	}
}
