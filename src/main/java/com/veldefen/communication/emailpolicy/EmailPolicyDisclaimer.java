/*
 * Holds one email policy disclaimer, built from a JSON object by fromJson through its setters.
 * DisclaimerType, Version and DisclaimerId are required, and a missing one makes getString or
 * getInt throw JSONException. Content, Accepted and ChangeDate are optional and stay unset when
 * their key is absent.
 */
package com.veldefen.communication.emailpolicy;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailPolicyDisclaimer implements Serializable {

	private static final long serialVersionUID = 1308531241271336511L;

	/**
	 * Boxed so it can hold null when the JSON value is null or the key is absent.
	 */
	private Boolean accepted;

	private String content;

	private int disclaimerId;

	private String disclaimerType;

	private int version;

	@SuppressWarnings("deprecation")
	public static com.veldefen.communication.emailpolicy.EmailPolicyDisclaimer fromJson(JSONObject jo)
			throws JSONException {
		com.veldefen.communication.emailpolicy.EmailPolicyDisclaimer disclaimer = new com.veldefen.communication.emailpolicy.EmailPolicyDisclaimer();
		disclaimer.setDisclaimerType(jo.getString("DisclaimerType"));
		if (jo.has("Content")) {
			disclaimer.setContent(jo.getString("Content"));
		}
		if (jo.has("Accepted")) {
			Object jo_accepted = jo.get("Accepted");
			// JSON null, Java null and the string "null" all set null. Other strings are parsed
			// case-insensitively, so "TRUE" gives true and "yes" gives false. Any other type, such
			// as a number, leaves the field unchanged.
			if ((jo_accepted != JSONObject.NULL) && (jo_accepted != null) && !"null".equals(jo_accepted)) {
				if (jo_accepted instanceof String)
					disclaimer.setAccepted(Boolean.parseBoolean((String) jo_accepted));
				else if (jo_accepted instanceof Boolean)
					disclaimer.setAccepted((Boolean) jo_accepted);
			} else {
				disclaimer.setAccepted(null);
			}
		}
		if (jo.has("ChangeDate")) {
			Object jo_changedate = jo.get("ChangeDate");
			if ((jo_changedate != JSONObject.NULL) && (jo_changedate != null) && !"null".equals(jo_changedate)) {
				if (jo_changedate instanceof String) {
					// The pattern has no zone or fraction, so the JVM default time zone applies; a
					// new formatter per call avoids sharing a SimpleDateFormat across threads.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					Date jo_changedate_date = null;
					// On a parse failure the stack trace is printed and the change date is set to
					// null instead of throwing.
					try {
						jo_changedate_date = dateFormat.parse((String) jo_changedate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					disclaimer.setChangeDate(jo_changedate_date);
				} else if (jo_changedate instanceof Date) {
					disclaimer.setChangeDate((Date) jo_changedate);
				}
			} else {
				disclaimer.setChangeDate(null);
			}
		}
		// A missing Version or DisclaimerId throws here, after the other fields are set, and the
		// partly filled object is discarded.
		disclaimer.setVersion(jo.getInt("Version"));
		disclaimer.setDisclaimerId(jo.getInt("DisclaimerId"));

		return disclaimer;
	}

	public Boolean getAccepted() {
		return accepted;
	}

	public String getContent() {
		return content;
	}

	public int getDisclaimerId() {
		return disclaimerId;
	}

	public String getDisclaimerType() {
		return disclaimerType;
	}

	public int getVersion() {
		return version;
	}

	public void setAccepted(Boolean accepted) {
		this.accepted = accepted;
	}

	public void setChangeDate(Date changeDate) {
		this.changeDate = changeDate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDisclaimerId(int disclaimerId) {
		this.disclaimerId = disclaimerId;
	}

	public void setDisclaimerType(String disclaimerType) {
		this.disclaimerType = disclaimerType;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Set by setChangeDate; it stays null when the JSON has no ChangeDate key.
	 */
	@SuppressWarnings("unused")
	private Date changeDate;
}
