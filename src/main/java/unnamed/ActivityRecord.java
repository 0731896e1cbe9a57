/*
 * Plain mutable record of one user activity: when it happened, a numeric type id, the user name
 * and a free-form string value. The fields are public and also have getters and setters, plus a
 * one-line text form.
 */
package unnamed;

import java.sql.Timestamp;

public class ActivityRecord {

	/**
	 *
	 * Time of the activity.
	 *
	 */
	public Timestamp activityTime;

	/**
	 *
	 * Type of the activity.
	 *
	 */
	public int activityTypeId;

	/**
	 *
	 * Name of the user.
	 *
	 */
	public String userName;

	/**
	 *
	 * Value of activity.
	 *
	 */

	public String value;

	public Timestamp getActivityTime() {
		return activityTime;
	}

	public int getActivityTypeId() {
		return activityTypeId;
	}

	public String getUserName() {
		return userName;
	}

	public String getValue() {
		return value;
	}

	public void setActivityTime(Timestamp activityTime) {
		this.activityTime = activityTime;
	}

	public void setActivityTypeId(int activityTypeId) {
		this.activityTypeId = activityTypeId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Fields are joined with " ;" in the order type id, time, user name, value; a null time,
		// user name or value prints as the text "null".
		return "activityTypeID: " + this.activityTypeId + " ;" + "activityTime: " + this.activityTime + " ;" + "userName: " + this.userName
				+ " ;" + "value: " + this.value;
	}
}
