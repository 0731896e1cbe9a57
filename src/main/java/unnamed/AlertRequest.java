/*
 * Holds one alert's settings: the triggering condition, delivery by SMS, email and on-screen
 * message, repeat and execution mode, grouping and tags, and a scheduled date. The scheduled date
 * is stored as local midnight of the condition's timestamp shifted by a number of days, and
 * getDaysUntilAlert recovers that day count from it. Fields are public and are also reached
 * through the setters and getters. copy builds a request with its own condition and arrays, and
 * equality depends only on alertId and alertKey.
 */
package unnamed;

import com.veldefen.alert.object.ExecutionType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Calendar;

public class AlertRequest {
    public int priority;
    public Calendar startTime;
    /**
     * Volatile, so a value assigned on one thread is seen by other threads without locking; it
     * stays -1 until an ID is given, as with the single-argument constructor.
     */
    public volatile int alertId = -1;
    public AlertConditionRecord condition = null;
    public ExecutionType executionType = ExecutionType.ON_EACH_UPDATE;
    public int repeatCount = 0;
    public String[] smsPhoneNumbers = new String[0];
    public String smsFrom = "";
    public String smsMessage = "";
    public String[] emailAddresses = new String[0];
    public String emailFrom = "";
    public String emailSubject = "";
    public String emailContent = "";
    public boolean onScreen = true;
    public String message = "";
    public String alertKey = "";
    public String description = "";
    public String[] tags = new String[0];
    public String expression = null;
    public String comment = null;
    public int groupId = 0;
    public String groupName = null;
    public Calendar alertDate;
    public OrderType orderType;

    /**
     * Computes alertDate from the condition, so condition must be non-null here; arrays and
     * strings are stored as given, so null arguments replace the empty defaults, while groupId,
     * groupName, tags, executionType and startTime keep theirs.
     */
    public AlertRequest(int alertId, AlertConditionRecord condition, int repeatCount, int daysUntilAlert,
                        String[] smsPhoneNumbers, String smsFrom, String smsMessage,
                        String[] emailAddresses, String emailFrom, String emailSubject,
                        String emailContent, boolean onScreen, String message,
                        String description, OrderType orderType, String expression, String comment) {
        this.alertId = alertId;
        this.condition = condition;
        this.repeatCount = repeatCount;
        this.alertDate = computeAlertDate(daysUntilAlert, condition);
        this.smsPhoneNumbers = smsPhoneNumbers;
        this.smsFrom = smsFrom;
        this.smsMessage = smsMessage;
        this.emailAddresses = emailAddresses;
        this.emailFrom = emailFrom;
        this.emailSubject = emailSubject;
        this.emailContent = emailContent;
        this.onScreen = onScreen;
        this.description = description;
        this.orderType = orderType;
        this.message = message;
        this.expression = expression;
        this.comment = comment;
    }

    /**
     * Sets only the condition, leaving alertDate null, so getDaysUntilAlert and toString throw
     * NullPointerException until alertDate is assigned.
     */
    public AlertRequest(AlertConditionRecord condition) {
        this.condition = condition;
    }

    /**
     * Truncates the condition's timestamp to midnight in the default time zone, then adds whole
     * calendar days, letting Calendar roll over months and years: 15:40 on the 30th of a 30-day
     * month plus 2 days gives midnight on the 2nd of the next month, and a negative count moves
     * backward.
     */
    public static Calendar computeAlertDate(int daysUntilAlert, AlertConditionRecord condition) {
        Calendar alertDate = Calendar.getInstance();
        alertDate.setTimeInMillis((long) condition.getTimestamp());
        alertDate.set(Calendar.HOUR_OF_DAY, 0);
        alertDate.set(Calendar.MINUTE, 0);
        alertDate.set(Calendar.SECOND, 0);
        alertDate.set(Calendar.MILLISECOND, 0);
        alertDate.add(Calendar.DAY_OF_MONTH, daysUntilAlert);
        return alertDate;
    }

    /**
     * A null argument is ignored, so the current value, ON_EACH_UPDATE by default, stays in place.
     */
    public void setExecutionType(ExecutionType executionType) {
        if (null != executionType) {
            this.executionType = executionType;
        }
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Reads the argument as epoch milliseconds in the default time zone and replaces any earlier
     * start time with a new Calendar.
     */
    public void setStartTime(long startTimestamp) {
        this.startTime = Calendar.getInstance();
        this.startTime.setTimeInMillis(startTimestamp);
    }

    /**
     * Calls condition.copy() and copies the three arrays element by element, so condition,
     * smsPhoneNumbers, emailAddresses and tags must be non-null; the new arrays can be edited
     * without touching this request's, but alertDate is the same Calendar object, so changing it
     * through one request changes both.
     */
    public AlertRequest copy() {
        AlertRequest alertRequest = new AlertRequest(this.condition.copy());
        alertRequest.alertId = this.alertId;
        alertRequest.executionType = this.executionType;
        alertRequest.repeatCount = this.repeatCount;
        alertRequest.alertDate = this.alertDate;
        alertRequest.smsPhoneNumbers = new String[this.smsPhoneNumbers.length];
        System.arraycopy(this.smsPhoneNumbers, 0, alertRequest.smsPhoneNumbers, 0, this.smsPhoneNumbers.length);
        alertRequest.smsFrom = this.smsFrom;
        alertRequest.smsMessage = this.smsMessage;
        alertRequest.emailAddresses = new String[this.emailAddresses.length];
        System.arraycopy(this.emailAddresses, 0, alertRequest.emailAddresses, 0, this.emailAddresses.length);
        alertRequest.emailFrom = this.emailFrom;
        alertRequest.emailSubject = this.emailSubject;
        alertRequest.emailContent = this.emailContent;
        alertRequest.tags = new String[this.tags.length];
        System.arraycopy(this.tags, 0, alertRequest.tags, 0, this.tags.length);
        alertRequest.onScreen = this.onScreen;
        alertRequest.alertKey = this.alertKey;
        alertRequest.message = this.message;
        alertRequest.orderType = this.orderType;
        alertRequest.groupId = this.groupId;
        alertRequest.groupName = this.groupName;
        return alertRequest;
    }

    public AlertConditionRecord getCondition() {
        return this.condition;
    }

    public int getAlertId() {
        return this.alertId;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Matches only on class, alertId and alertKey, with two null keys counting as equal, so
     * requests that differ in any other field still compare equal.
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
        AlertRequest other = (AlertRequest) obj;
        if (this.alertId != other.alertId) {
            return false;
        }
        if (this.alertKey == null) {
            if (other.alertKey != null) {
                return false;
            }
        } else if (!this.alertKey.equals(other.alertKey)) {
            return false;
        }
        return true;
    }

    public Calendar getAlertDate() {
        return this.alertDate;
    }

    public String getComment() {
        return this.comment;
    }

    /**
     * Rebuilds the midnight of the condition's timestamp and divides the gap to alertDate by
     * 86,400,000 ms, rounding half-up to a whole number; a one-hour forward clock change inside a
     * two-day span gives 169,200,000 ms, or 1.958 days, which still rounds to 2.
     */
    public int getDaysUntilAlert() {
        Calendar alertOnCal = Calendar.getInstance();
        alertOnCal.setTimeInMillis((long) getCondition().getTimestamp());
        alertOnCal.set(Calendar.HOUR_OF_DAY, 0);
        alertOnCal.set(Calendar.MINUTE, 0);
        alertOnCal.set(Calendar.SECOND, 0);
        alertOnCal.set(Calendar.MILLISECOND, 0);
        return new BigDecimal(String.valueOf(this.alertDate.getTimeInMillis() - alertOnCal.getTimeInMillis()))
                .divide(new BigDecimal("86400000"), 0,
                        RoundingMode.HALF_UP)
                .intValue();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so equal requests hash alike; alertId 5 with a null
        // key gives 31 * 36 = 1116.
        int result = 31 + this.alertId;
        return (31 * result) + (this.alertKey == null ? 0 : this.alertKey.hashCode());
    }

    public String[] getEmailAddresses() {
        return this.emailAddresses;
    }

    public String getEmailContent() {
        return this.emailContent;
    }

    public String getEmailFrom() {
        return this.emailFrom;
    }

    public String getEmailSubject() {
        return this.emailSubject;
    }

    public ExecutionType getExecutionType() {
        return this.executionType;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public OrderType getOrderType() {
        return this.orderType;
    }

    public String getDescription() {
        return this.description;
    }

    public String[] getTags() {
        return this.tags;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public String getSmsFrom() {
        return this.smsFrom;
    }

    /**
     * Calls getDaysUntilAlert, so it throws on a request whose alertDate is unset; arrays are
     * printed by their contents.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("alert ID:" + getAlertId() + "\n");
        buffer.append("alert codition:" + getCondition() + "\n");
        buffer.append("DTL:" + getDaysUntilAlert() + "\n");
        buffer.append("sms phone number:" + Arrays.toString(getSmsPhoneNumbers()) + "\n");
        buffer.append("sms from:" + getSmsFrom() + "\n");
        buffer.append("sms message:" + getSmsMessage() + "\n");
        buffer.append("email address:" + Arrays.toString(getEmailAddresses()) + "\n");
        buffer.append("email from:" + getEmailFrom() + "\n");
        buffer.append("email subject:" + getEmailSubject() + "\n");
        buffer.append("email content:" + getEmailContent() + "\n");
        buffer.append("on screen:" + isOnScreen() + "\n");
        buffer.append("message:" + getMessage() + "\n");
        buffer.append("order type:" + getOrderType() + "\n");
        buffer.append("group id:" + getGroupId() + "\n");
        buffer.append("group name:" + getGroupName() + "\n");
        return buffer.toString();
    }

    public String getSmsMessage() {
        return this.smsMessage;
    }

    public String[] getSmsPhoneNumbers() {
        return this.smsPhoneNumbers;
    }

    public String getExpression() {
        return this.expression;
    }

    public Calendar getStartTime() {
        return this.startTime;
    }

    public boolean isOnScreen() {
        return this.onScreen;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }
}
