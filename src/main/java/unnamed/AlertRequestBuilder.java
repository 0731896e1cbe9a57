/*
 * Flattens an AlertRecord and a user id into a MapObject keyed by Fields ordinals and by plain
 * numeric keys; the constructor passes it on as the BaseRequest parameters.
 */
package unnamed;

import veldefen.alerts.map.Fields;

public class AlertRequestBuilder extends BaseRequest {
    public AlertRequestBuilder(String user, AlertRecord alert) {
        super(buildParams(user, alert));
    }

    /**
     * String fields go through putStringIfNotEmpty and int fields are always written. The
     * exceptions are state, written only when it isn't -1, and note, written only when non-null.
     */
    public static MapObject buildParams(String user, AlertRecord alert) {
        MapObject params = new MapObject(6);
        // Keys are Fields ordinals, so reordering the Fields enum changes every key sent.
        params.putStringIfNotEmpty(Fields.USER_ID.ordinal(), user);
        params.putStringIfNotEmpty(Fields.ALERT_CONDITION.ordinal(), alert.getAlertCondition());
        params.putInt(Fields.DAYS_TO_LIVE.ordinal(), alert.getDtl());
        params.putStringIfNotEmpty(Fields.SMS_PHONE_NUMBER.ordinal(), alert.getSmsPhoneNumber());
        params.putStringIfNotEmpty(Fields.SMS_FROM_NAME.ordinal(), alert.getSmsFrom());
        params.putStringIfNotEmpty(Fields.SMS_MESSAGE.ordinal(), alert.getSmsMessage());
        params.putStringIfNotEmpty(Fields.EMAIL_ADDRESS.ordinal(), alert.getEmailAddress());
        params.putStringIfNotEmpty(Fields.EMAIL_FROM.ordinal(), alert.getEmailFrom());
        params.putStringIfNotEmpty(Fields.EMAIL_SUBJECT.ordinal(), alert.getEmailSubject());
        params.putStringIfNotEmpty(Fields.EMAIL_CONTENT.ordinal(), alert.getEmailContent());
        params.putStringIfNotEmpty(Fields.PUSH_DEVICES_ID.ordinal(), alert.getReference());
        params.putStringIfNotEmpty(Fields.ORDER_TYPE.ordinal(), alert.getDescription());
        // These constants ignore the record: the timescale flag is always true, and
        // DEVICE_PROTOCOL is always 1.
        params.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
        params.putInt(24, alert.getAlertType());
        params.putInt(25, alert.getRetryCount());
        if (alert.getState() != -1) {
            params.putInt(23, alert.getState());
        }
        params.putInt(37, alert.getFlags());
        if (alert.getNote() != null) {
            params.putString(38, alert.getNote());
        }
        params.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
        return params;
    }
}
