package unnamed;

import java.util.Calendar;

/**
 * An alert request stamped with the time of what last happened to it on the server (its deletion,
 * or its trigger for a triggered alert), the server's reason code for it and the alert type.
 */
public class TimedAlert extends AlertRequest {

    /** Epoch millis of the event; 0 while unknown. */
    public long deletedAt;

    public int reason;

    public int alertType;

    /** Id of the removal request sent for the original alert (Alert.createAction); 0 until then. */
    public int requestId;

    /**
     * Same fields as the full AlertRequest constructor, without the repeat count, which a stamped
     * alert no longer uses.
     */
    public TimedAlert(int alertId, AlertConditionRecord condition, int daysUntilAlert, String[] smsPhoneNumbers,
            String smsFrom, String smsMessage, String[] emailAddresses, String emailFrom, String emailSubject,
            String emailContent, boolean onScreen, String message, String description, OrderType orderType,
            String expression, String comment) {
        super(alertId, condition, 0, daysUntilAlert, smsPhoneNumbers, smsFrom, smsMessage, emailAddresses,
                emailFrom, emailSubject, emailContent, onScreen, message, description, orderType, expression,
                comment);
    }

    public void setDeletedAt(long deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    /** The event time, or null while it is unknown. */
    public Calendar getDeletionTime() {
        if (deletedAt <= 0L) {
            return null;
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(deletedAt);
        return time;
    }

    public Calendar getFireTime() {
        return getDeletionTime();
    }

    public Calendar getTriggerTime() {
        return getDeletionTime();
    }

    public int getDeletionStatus() {
        return reason;
    }
}
