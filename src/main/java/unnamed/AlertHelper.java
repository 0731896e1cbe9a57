/*
 * Converts stored alert records and deleted-alert messages into AlertRequest and TimedAlert
 * objects, and offers lookups around them: error text for a failure code, a resource string by
 * number, and an instrument key for an alert's condition. Both converters follow the same steps.
 * They decode the condition string, split phone numbers and e-mail addresses on semicolons, cut an
 * error detail from the e-mail or SMS text, and attach comma-separated tags when present.
 * Conversion failures are caught and become a null result, so callers must check for null.
 */
package unnamed;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.alert.object.ExecutionType;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public abstract class AlertHelper {
    /**
     * Scans the list in order and returns the first element whose alert id equals i, or null when
     * the list is empty or has no match. Each element is cast to AlertRequest, so an element of
     * another type throws ClassCastException when it is reached.
     */
    public static AlertRequest findAlertById(int i, ArrayList arrayList) {
        Iterator<AlertRequest> it = arrayList.iterator();
        while (it.hasNext()) {
            AlertRequest next = it.next();
            if (i == next.getAlertId()) {
                return next;
            }
        }
        return null;
    }

    /**
     * Codes 1 to 7 are handled by the outer switch and 9 to 32 by the nested one. Any other value,
     * including 8, 0 and negative bytes, falls through both switches to the generic text.
     */
    public static String getAlertErrorMessage(byte b) {
        switch (b) {
            case 1:
                return "Failed to add alert: User not found.";
            case 2:
                return "Failed to add alert: Incorrect alert condition.";
            case 3:
                return "Failed to add alert: Alert Engine error.";
            case 4:
                return "Failed to add alert: Maximum number of active alerts has been reached.";
            case 5:
                return "Failed to add alert: Error while trying to save the alert.";
            case 6:
                return "Error while adding alert user.";
            case 7:
                return "Error while deleting user.";
            default:
                switch (b) {
                    case 9:
                        return "Could not find user.";
                    case 10:
                        return "Could not retrieve user information.";
                    case 11:
                        return "Could not retrieve triggered alerts.";
                    case 12:
                        return "Could not retrieve deleted alerts.";
                    case 13:
                        return "Could not retrieve sent messages.";
                    case 14:
                        return "Failed to delete alert: User not found.";
                    case 15:
                        return "Failed to delete alert: Alert could not be found.";
                    case 16:
                        return "Failed to delete alert: Server has failed while trying to remove the alert.";
                    case 17:
                        return "Failed to edit alert: Incorrect alert condition.";
                    case 18:
                        return "Failed to edit alert: Alert could not be found.";
                    case 19:
                        return "Failed to edit alert: User not found.";
                    case 20:
                        return "Maximum number of alerts violation.";
                    case 21:
                        return "Failed to edit alert: Alert Engine error.";
                    case 22:
                        return "Failed to edit alert: Server has failed while trying to edit the alert.";
                    case 23:
                        return "Error while retrieving user group users.";
                    case 24:
                        return "Could not found triggered alert.";
                    case 25:
                        return "Could not find user of the triggered alert.";
                    case 26:
                        return "Error while handling triggered alert.";
                    case 27:
                        return "Error while retrieving alert.";
                    case 28:
                        return "Requested alert could not be found.";
                    case 29:
                        return "Could not retrieve alerts for user group.";
                    case 30:
                        return "Could not move alerts.";
                    case 31:
                        return "Invalid destination user.";
                    case 32:
                        return "Invalid group length.";
                    default:
                        return "Error while processing alert.";
                }
        }
    }

    /**
     * Returns the text after the first marker found, or an empty string when neither text has one.
     * A marker at index 0 counts as not found, because each check needs a positive index. Example:
     * the e-mail body 'Price alert. Message: EURUSD above 1.10' gives 'EURUSD above 1.10'. With no
     * usable e-mail marker, the SMS 'EURUSD: above 1.10' gives 'above 1.10'.
     */
    public static String extractErrorDetail(AlertRecord alertRecord) {
        String emailContent = alertRecord.getEmailContent();
        String string = AbstractBaseApplication.resources.getString(StringRes.alert_message_prefix);
        // Text after the localized prefix or after "Message: " in the e-mail body, else after ": " in the SMS
        if (emailContent != null && emailContent.length() > 0) {
            int indexOf = emailContent.indexOf(string);
            if (indexOf > 0) {
                return emailContent.substring(indexOf + string.length());
            }
            int messageIndex = emailContent.indexOf("Message: ");
            if (messageIndex > 0) {
                // 9 is the length of 'Message: ', so the result starts right after the space.
                return emailContent.substring(messageIndex + 9);
            }
        }
        String smsMessage = alertRecord.getSmsMessage();
        if (smsMessage == null || smsMessage.length() <= 0) {
            return "";
        }
        int indexOf = smsMessage.indexOf(": ");
        if (indexOf > 0) {
            // Skips the two characters of ': ', so only the text after the first colon-space
            // remains.
            return smsMessage.substring(indexOf + 2);
        }
        return "";
    }

    /**
     * Builds the request from the record's fields, then sets creation time, group name (from the
     * note), group id (from the flags) and execution type (from the retry count). The boolean
     * constructor argument is true when the condition string starts with 'SHOW'. Any exception,
     * including the one a null condition string raises at startsWith, is printed and the method
     * returns null.
     */
    public static AlertRequest toAlertObject(AlertRecord alertRecord) {
        try {
            AlertRequest alertRequest = new AlertRequest(alertRecord.getAlertId(), ConditionSerializer.decodeAlertRecord(alertRecord.getAlertCondition()), alertRecord.getAlertType(), alertRecord.getDtl(), splitTokens(alertRecord.getSmsPhoneNumber(), ";"), alertRecord.getSmsFrom(), alertRecord.getSmsMessage(), splitTokens(alertRecord.getEmailAddress(), ";"), alertRecord.getEmailFrom(), alertRecord.getEmailSubject(), alertRecord.getEmailContent(), alertRecord.getAlertCondition().startsWith("SHOW"), extractErrorDetail(alertRecord), alertRecord.getName(), TextConverter.convert(alertRecord.getDescription()), alertRecord.getLastError(), alertRecord.getAlertTarget());
            alertRequest.setStartTime(alertRecord.getCreatedAt());
            alertRequest.setGroupName(alertRecord.getNote());
            alertRequest.setGroupId(alertRecord.getFlags());
            alertRequest.setExecutionType(ExecutionType.fromValue(alertRecord.getRetryCount()));
            String reference = alertRecord.getReference();
            // Tags are set only for a non-blank reference. The split does not trim pieces and
            // drops trailing empty ones, so 'a, b,' gives 'a' and ' b'.
            if (reference != null && reference.trim().length() > 0) {
                alertRequest.setTags(reference.split(","));
            }
            return alertRequest;
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("ERROR: AlertObject problem");
            return null;
        }
    }

    /**
     * A failed conversion returns null and str is never stored.
     */
    public static AlertRequest toAlertObjectWithTag(AlertRecord alertRecord, String str) {
        AlertRequest alertObject = toAlertObject(alertRecord);
        if (alertObject != null) {
            alertObject.setExpression(str);
        }
        return alertObject;
    }

    /**
     * Mirrors toAlertObject for a deleted alert and adds deletion time, reason and alert type
     * through setters. Because extractErrorDetail takes an AlertRecord, DeletedMessage must be
     * assignable to it. On failure only a one-line message is printed, with no stack trace, and
     * the method returns null.
     */
    public static TimedAlert toDeletedAlertObject(DeletedMessage deletedMessage) {
        try {
            TimedAlert timedAlert = new TimedAlert(deletedMessage.getAlertId(), ConditionSerializer.decodeAlertRecord(deletedMessage.getAlertCondition()), deletedMessage.getDtl(), splitTokens(deletedMessage.getSmsPhoneNumber(), ";"), deletedMessage.getSmsFrom(), deletedMessage.getSmsMessage(), splitTokens(deletedMessage.getEmailAddress(), ";"), deletedMessage.getEmailFrom(), deletedMessage.getEmailSubject(), deletedMessage.getEmailContent(), deletedMessage.getAlertCondition().startsWith("SHOW"), extractErrorDetail(deletedMessage), deletedMessage.getName(), TextConverter.convert(deletedMessage.getDescription()), deletedMessage.getLastError(), deletedMessage.getAlertTarget());
            timedAlert.setDeletedAt(deletedMessage.getDeletedAt());
            timedAlert.setReason(deletedMessage.getReason());
            timedAlert.setAlertType(deletedMessage.getAlertType());
            String reference = deletedMessage.getReference();
            if (reference != null && reference.trim().length() > 0) {
                timedAlert.setTags(reference.split(","));
            }
            return timedAlert;
        } catch (Exception e) {
            System.err.println("ERROR: DeletedAlertObject problem");
            return null;
        }
    }

    /**
     * Looks up the string resource named 'f' followed by the number in the application's package,
     * e.g. 12 gives 'f12'. getIdentifier returns 0 for an unknown name, which yields an empty
     * string.
     */
    public static String getResourceString(int i) {
        int identifier = AbstractBaseApplication.resources.getIdentifier("f" + i, "string", AbstractBaseApplication.appContext.getPackageName());
        return identifier != 0 ? AbstractBaseApplication.resources.getString(identifier) : "";
    }

    /**
     * Reads the instrument from a price, trailing-stop or complex condition and formats it as
     * 'name|value', e.g. name EURUSD with value 7 gives 'EURUSD|7'. A null request, any other
     * condition type or a null instrument gives an empty string. getCondition() is dereferenced
     * without a check, so a non-null request must carry a condition.
     */
    public static String getInstrumentKey(AlertRequest alertRequest) {
        LabeledValue labeledValue;
        if (alertRequest != null) {
            AlertConditionBase condition = alertRequest.getCondition().getData();
            if (condition instanceof PriceCondition) {
                labeledValue = ((PriceCondition) condition).getInstrument();
            } else if (condition instanceof TrailingStopCondition) {
                labeledValue = ((TrailingStopCondition) condition).getInstrument();
            } else {
                labeledValue = condition instanceof ComplexAlertCondition ? ((ComplexAlertCondition) condition).getInstrument() : null;
            }
        } else {
            labeledValue = null;
        }
        return labeledValue != null ? labeledValue.getName() + "|" + labeledValue.getValue() : "";
    }

    /**
     * StringTokenizer treats every character of str2 as a delimiter and drops empty tokens, so
     * 'a;;b;' with ';' gives {'a','b'}. A null input counts as empty and gives a zero-length
     * array.
     */
    public static String[] splitTokens(String str, String str2) {
        if (str == null) {
            str = "";
        }
        StringTokenizer stringTokenizer = new StringTokenizer(str, str2);
        String[] strArr = new String[stringTokenizer.countTokens()];
        for (int i = 0; i < strArr.length; i++) {
            strArr[i] = stringTokenizer.nextToken();
        }
        return strArr;
    }
}
