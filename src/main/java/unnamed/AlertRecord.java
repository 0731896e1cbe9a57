/*
 * Mutable holder for one alert: an id, a condition and a type, the SMS and e-mail message fields,
 * and further fields such as state, retry count, reference and last error. The constructors fill
 * different subsets of fields, and any field a constructor skips keeps its declared default (state
 * -1, retryCount 0, createdAt 0, title empty, the others null or zero). Identity rests on alertId
 * alone, because equals and hashCode both use only it, so two records with the same id match in
 * hash-based collections whatever their other fields hold.
 */
package unnamed;

/**
 * Holds the data of an alert and its SMS and e-mail notification settings.
 *
 */
public class AlertRecord {

    /**
     * The constructor without an id parameter sets this to -1, so all records built that way share
     * one id and compare equal to each other.
     */
    public int alertId;
    /**
     * Only the constructor that has a name parameter assigns it; every other constructor leaves it
     * null.
     */
    public String name;
    public String alertCondition;
    public int alertType;
    public int dtl;
    public String smsPhoneNumber;
    public String smsFrom;
    public String smsMessage;
    public String emailAddress;
    public String emailFrom;
    public String emailSubject;
    public String emailContent;
    public String description;
    public long timestamp;
    public String title = "";
    public int retryCount = 0;
    /**
     * Only the constructor taking a creation date sets this; the others leave it 0.
     */
    public long createdAt = 0;
    public String reference = null;
    /**
     * Stays -1 unless the constructor that takes a state, or setState, supplies another value.
     */
    public int state = -1;
    public String lastError = null;
    public String alertTarget = null;
    public int flags = 0;
    public String note = null;


    /**
     * Delegates to the constructor that takes a state and passes -1, so name stays null and
     * createdAt stays 0.
     */
    public AlertRecord(int alertId, String alertCondition, int alertType, int dtl, String smsPhoneNumber,
                       String smsFrom,
                       String smsMessage, String emailAddress, String emailFrom, String emailSubject,
                       String emailContent, String description) {
        this(alertId, alertCondition, alertType, dtl, smsPhoneNumber, smsFrom,
                smsMessage, emailAddress,
                emailFrom, emailSubject, emailContent, description, -1);
    }

    /**
     * The only constructor that fills name and createdAt; state keeps its default of -1.
     */
    public AlertRecord(int alertId, String name, String alertCondition, int alertType, int dtl, String smsPhoneNumber,
                       String smsFrom,
                       String smsMessage, String emailAddress, String emailFrom, String emailSubject,
                       String emailContent, long creationDate, String description) {
        this.alertId = alertId;
        this.name = name;
        this.alertCondition = alertCondition;
        this.alertType = alertType;
        this.dtl = dtl;
        this.smsPhoneNumber = smsPhoneNumber;
        this.smsFrom = smsFrom;
        this.smsMessage = smsMessage;
        this.emailAddress = emailAddress;
        this.emailFrom = emailFrom;
        this.emailSubject = emailSubject;
        this.emailContent = emailContent;
        this.createdAt = creationDate;
        this.description = description;
    }

    /**
     * For a record that has no id yet: alertId is fixed at -1 instead of being taken as an
     * argument.
     */
    public AlertRecord(String alertCondition, int alertType, int dtl, String smsPhoneNumber, String smsFrom,
                       String smsMessage, String emailAddress, String emailFrom, String emailSubject, String emailContent,
                       String description) {
        this.alertId = -1;
        this.alertCondition = alertCondition;
        this.alertType = alertType;
        this.dtl = dtl;
        this.smsPhoneNumber = smsPhoneNumber;
        this.smsFrom = smsFrom;
        this.smsMessage = smsMessage;
        this.emailAddress = emailAddress;
        this.emailFrom = emailFrom;
        this.emailSubject = emailSubject;
        this.emailContent = emailContent;
        this.description = description;
    }

    /**
     * Target of the 12-argument constructor; besides the shared fields it sets state, leaving name
     * null and createdAt 0.
     */
    public AlertRecord(int alertId, String alertCondition, int alertType, int dtl, String smsPhoneNumber, String smsFrom,
                       String smsMessage, String emailAddress, String emailFrom, String emailSubject,
                       String emailContent, String description, int state) {
        this.alertId = alertId;
        this.alertCondition = alertCondition;
        this.alertType = alertType;
        this.dtl = dtl;
        this.smsPhoneNumber = smsPhoneNumber;
        this.smsFrom = smsFrom;
        this.smsMessage = smsMessage;
        this.emailAddress = emailAddress;
        this.emailFrom = emailFrom;
        this.emailSubject = emailSubject;
        this.emailContent = emailContent;
        this.description = description;
        this.state = state;
    }

    /**
     * Hash code based on the alert id only.
     * @return hashcode for object
     */
    @Override
    public int hashCode() {
        // Computes 31 * 1 + alertId; for example, alertId 5 gives 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + alertId;
        return result;
    }

    /**
     * Alerts of the same class are equal when their ids are equal.
     * @param obj state alert object
     * @return true if equal, false if not
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // AlertRecord even when the ids match.
        if (getClass() != obj.getClass())
            return false;
        AlertRecord other = (AlertRecord) obj;
        return alertId == other.alertId ;
    }

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public String getName() {
        return name;
    }

    public String getAlertCondition() {
        return alertCondition;
    }

    public int getAlertType() {
        return alertType;
    }

    public int getDtl() {
        return dtl;
    }

    public String getSmsPhoneNumber() {
        return smsPhoneNumber;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public String getSmsMessage() {
        return smsMessage;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEmailFrom() {
        return emailFrom;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public String getEmailContent() {
        return emailContent;
    }

    @Override
    public String toString() {
        // Prints id, condition, DTL and the SMS and e-mail fields, one per line; name, type,
        // description, state and the later fields are left out, and null fields print as "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append("alert ID:" + getAlertId() + "\n");
        buffer.append("alert condition:" + getAlertCondition() + "\n");
        buffer.append("DTL:" + getDtl() + "\n");
        buffer.append("sms phone number:" + getSmsPhoneNumber() + "\n");
        buffer.append("sms from:" + getSmsFrom() + "\n");
        buffer.append("sms message:" + getSmsMessage() + "\n");
        buffer.append("email address:" + getEmailAddress() + "\n");
        buffer.append("email from:" + getEmailFrom() + "\n");
        buffer.append("email subject:" + getEmailSubject() + "\n");
        buffer.append("email content:" + getEmailContent() + "\n");
        return buffer.toString();
    }

    /**
     * No constructor sets timestamp, so it stays 0 until this is called; it is separate from
     * createdAt.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDescription() {
        return description;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getReference() {
        return reference;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLastError() {
        return lastError;
    }

    public String getAlertTarget() {
        return alertTarget;
    }

    public void setAlertTarget(String alertTarget) {
        this.alertTarget = alertTarget;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
