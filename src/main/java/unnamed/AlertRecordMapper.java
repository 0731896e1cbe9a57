/*
 * Copies one fetched record into a new AlertRecord, reading most fields by the ordinal of a Fields
 * constant and a few by fixed index. Missing numbers default to -1, except flags, which default to
 * 0. The values go partly into the constructor and partly into setters.
 */
package unnamed;

import veldefen.alerts.map.Fields;

/**
 * Maps fetched alert record maps to AlertRecord objects.
 */
public abstract class AlertRecordMapper {

	/**
	 * Creates an AlertRecord from a fetched record map.
	 */
	public static AlertRecord fromRecord(MapObject record) {

		final int alertID = record.getInt(Fields.ALERT_ID.ordinal(), -1);
		final String userGroup = record.getString(Fields.USER_ID.ordinal());
		final String combinedAlertCondition = record.getString(Fields.ALERT_CONDITION.ordinal());
		final int alertLiveDays = record.getInt(Fields.DAYS_TO_LIVE.ordinal(), -1);
		final String smsNumber = record.getString(Fields.SMS_PHONE_NUMBER.ordinal());
		final String smsName = record.getString(Fields.SMS_FROM_NAME.ordinal());
		final String smsInfo = record.getString(Fields.SMS_MESSAGE.ordinal());
		final String email = record.getString(Fields.EMAIL_ADDRESS.ordinal());
		final String emailName = record.getString(Fields.EMAIL_FROM.ordinal());
		final String emailSubject = record.getString(Fields.EMAIL_SUBJECT.ordinal());
		final String emailMessage = record.getString(Fields.EMAIL_CONTENT.ordinal());
		final String notificationData = record.getString(Fields.PUSH_DEVICES.ordinal());
		final String orderType = record.getString(Fields.ORDER_TYPE.ordinal());
		final long todaysDatetime = record.getLong(Fields.TRIGGER_DATE.ordinal(), -1);
		final String tagName = record.getString(Fields.PREVIOUS_OWNER.ordinal());

		// These fields are read by fixed index rather than through Fields, so their positions must
		// match the record layout directly.
		final int retryCount = record.getInt(25, -1);
		final String lastError = record.getString(29);
		final String deviceType = record.getString(30);

		// The USER_ID value is not passed here; it becomes the title below. PREVIOUS_OWNER is
		// passed in the second slot, and the fourth slot is always -1.
		final AlertRecord daysToLive = new AlertRecord(alertID,
				tagName,
				combinedAlertCondition,
				-1,
				alertLiveDays,
				smsNumber,
				smsName,
				smsInfo,
				email,
				emailName,
				emailSubject,
				emailMessage,
				todaysDatetime,
				orderType);

		daysToLive.setTitle(userGroup);

		// Blank push data is skipped, so "  " leaves the reference unset instead of storing
		// whitespace.
		if (notificationData != null && notificationData.trim().length() > 0) {
			daysToLive.setReference(notificationData);
		}

		daysToLive.setRetryCount(retryCount);
		daysToLive.setLastError(lastError);
		daysToLive.setAlertTarget(deviceType);

		// A missing flags field gives 0 and a missing note gives null.
		final int flags = record.getInt(37, 0);
		final String tags = record.getStringOrDefault(38, null);

		daysToLive.setFlags(flags);
		daysToLive.setNote(tags);

		return daysToLive;
	}
}
