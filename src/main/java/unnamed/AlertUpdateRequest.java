/*
 * Turns an AlertRecord into the parameter map that the base request is built from. Most entries
 * are keyed by the ordinal of a Fields constant, and a few use fixed integer keys. Empty strings,
 * a state of -1 and a null note are left out, so the server sees only the values that are set.
 */
package unnamed;

import veldefen.alerts.map.Fields;

public class AlertUpdateRequest extends BaseRequest {
    public AlertUpdateRequest(AlertRecord ad) {
        super(buildParams(ad));
    }

    public static MapObject buildParams(AlertRecord ad) {
    	// 14 is the initial capacity given to MapObject. Up to 21 entries can be added below.
    	MapObject parameters = new MapObject(14);
        parameters.putInt(Fields.ALERT_ID.ordinal(), ad.getAlertId());
        parameters.putStringIfNotEmpty(Fields.ALERT_CONDITION.ordinal(), ad.getAlertCondition());
        parameters.putInt(Fields.DAYS_TO_LIVE.ordinal(), ad.getDtl());
        parameters.putStringIfNotEmpty(Fields.SMS_PHONE_NUMBER.ordinal(), ad.getSmsPhoneNumber());
        parameters.putStringIfNotEmpty(Fields.SMS_FROM_NAME.ordinal(), ad.getSmsFrom());
        parameters.putStringIfNotEmpty(Fields.SMS_MESSAGE.ordinal(), ad.getSmsMessage());
        parameters.putStringIfNotEmpty(Fields.EMAIL_ADDRESS.ordinal(), ad.getEmailAddress());
        parameters.putStringIfNotEmpty(Fields.EMAIL_FROM.ordinal(), ad.getEmailFrom());
        parameters.putStringIfNotEmpty(Fields.EMAIL_SUBJECT.ordinal(), ad.getEmailSubject());
        parameters.putStringIfNotEmpty(Fields.EMAIL_CONTENT.ordinal(), ad.getEmailContent());
        parameters.putStringIfNotEmpty(Fields.PUSH_DEVICES_ID.ordinal(), ad.getReference());
        parameters.putStringIfNotEmpty(Fields.ORDER_TYPE.ordinal(), ad.getDescription());
        // The timescale-seconds flag is always sent as true, whatever the record holds.
        parameters.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
        // Keys 24, 25, 23, 37 and 38 are written as raw integers instead of Fields ordinals, so
        // they must stay in step with whatever reads this map.
        parameters.putInt(24, ad.getAlertType());
        parameters.putInt(25, ad.getRetryCount());
        // A state of -1 leaves key 23 out entirely.
        if (ad.getState() != -1) {
        	parameters.putInt(23, ad.getState());
        }
        parameters.putInt(37, ad.getFlags());
        // Only null skips the note. An empty note still goes through putString, unlike the fields
        // above, which use putStringIfNotEmpty.
        if (ad.getNote() != null) { 
        	parameters.putString(38, ad.getNote());
        }
        // The device protocol is fixed at 1 for every request.
        parameters.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
        return parameters;
    }
}
