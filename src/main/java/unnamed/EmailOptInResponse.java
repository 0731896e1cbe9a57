/*
 * Parses an opt-in JSON response into a holder for its email policy.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailOptInResponse {

	public EmailPolicy emailPolicy;

	public static EmailOptInResponse fromJson(JSONObject emailOptInResponseObj) throws JSONException {

		EmailOptInResponse emailOptInResponse = new EmailOptInResponse();
		// The whole response object, not a nested field, is handed to EmailPolicy for parsing.
		emailOptInResponse.setEmailPolicy(EmailPolicy.fromJson(emailOptInResponseObj));

		return emailOptInResponse;
	}

	public EmailPolicy getEmailPolicy() {
		return emailPolicy;
	}

	public void setEmailPolicy(EmailPolicy emailPolicy) {
		this.emailPolicy = emailPolicy;
	}

	@Override
	public String toString() {
		return "EmailOptInResponse [emailPolicy=" + emailPolicy + "]";
	}
}
