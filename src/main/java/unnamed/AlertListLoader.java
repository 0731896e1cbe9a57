/*
 * Turns a holder object into a list of deleted-alert records, plus a count read from the same
 * holder. The constructor fetches the holder's object array for the alerts-holder field and passes
 * each entry through readAlert in array order. readAlert reads the fields by enum ordinal or by
 * fixed numeric key and builds one DeletedMessage from them. After the list is built, count is set
 * from the holder.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import veldefen.alerts.map.Fields;

public class AlertListLoader extends BoundedCounter {
    /**
     * Filled once by the constructor, in holder order; getAlerts returns this same list object, so
     * changes made through it show up here.
     */
    public List alerts = new ArrayList();
    public int holderId;

    public AlertListLoader(int holderId, MapObject alertsHolder) {
        this.holderId = holderId;
        // A null array means the holder has no alerts, and the list is left empty rather than
        // failing.
        final MapObject[] objects = alertsHolder.getObjects(Fields.ALERTS_HOLDER.ordinal(), null);
        if (objects != null) {
            for (int i1 = 0; i1 < objects.length; ++i1)
                alerts.add(readAlert(objects[i1]));
        }
        // count is keyed by BoundedCounter.maxSize and becomes -1 when the holder has no value for
        // it.
        this.count = alertsHolder.getInt(BoundedCounter.maxSize, -1);
    }

    public List getAlerts() {
        return alerts;
    }

    /**
     * Numeric fields default to -1 when absent, except flags, which default to 0; note defaults to
     * null through getStringOrDefault.
     */
    public final DeletedMessage readAlert(MapObject alertObject) {
        final int alertId = alertObject.getInt(Fields.ALERT_ID.ordinal(), -1);
        final String userId = alertObject.getString(Fields.USER_ID.ordinal());
        final String condition = alertObject.getString(Fields.ALERT_CONDITION.ordinal());
        final int daysToLive = alertObject.getInt(Fields.DAYS_TO_LIVE.ordinal(), -1);
        final String smsPhoneNumber = alertObject.getString(Fields.SMS_PHONE_NUMBER.ordinal());
        final String smsFromName = alertObject.getString(Fields.SMS_FROM_NAME.ordinal());
        final String smsMessage = alertObject.getString(Fields.SMS_MESSAGE.ordinal());
        final String emailAddress = alertObject.getString(Fields.EMAIL_ADDRESS.ordinal());
        final String emailFrom = alertObject.getString(Fields.EMAIL_FROM.ordinal());
        final String emailSubject = alertObject.getString(Fields.EMAIL_SUBJECT.ordinal());
        final String emailContent = alertObject.getString(Fields.EMAIL_CONTENT.ordinal());
        final String pushDevices = alertObject.getString(Fields.PUSH_DEVICES.ordinal());
        final long deletionDate = alertObject.getLong(Fields.DELETION_DATE.ordinal(), -1);
        final int deletionReason = alertObject.getInt(Fields.DELETION_REASON.ordinal(), -1);
        final String orderType = alertObject.getString(Fields.ORDER_TYPE.ordinal());
        // These fixed keys are used as written; their values become the alert type, retry count
        // and timestamp below.
        final int messageType = alertObject.getInt(24, -1);
        final int retryCount = alertObject.getInt(25, -1);
        final long timestamp = alertObject.getLong(31, -1);

        final DeletedMessage deletedMessage = new DeletedMessage(alertId, condition, daysToLive, smsPhoneNumber,
                smsFromName, smsMessage, emailAddress, emailFrom, emailSubject, emailContent, deletionDate,
                deletionReason, orderType);
        deletedMessage.setUserId(userId);
        // A null, empty or all-whitespace push-device string is not set, so the message keeps
        // whatever value it had for that field.
        if (pushDevices != null && pushDevices.trim().length() > 0)
            deletedMessage.setPushDevices(pushDevices);
        deletedMessage.setAlertType(messageType);
        deletedMessage.setTimestamp(timestamp);
        deletedMessage.setRetryCount(retryCount);

        final int flags = alertObject.getInt(37, 0);
        final String note = alertObject.getStringOrDefault(38, null);
        deletedMessage.setFlags(flags);
        deletedMessage.setNote(note);
        return deletedMessage;
    }
}
