/*
 * Request whose payload is a MapObject built from an access token and the client's alert template
 * info and details. The token and the string entries are added only when non-empty, while the
 * condition version, the default-template flag and a protocol value of 1 are always set.
 */
package unnamed;

import veldefen.alerts.map.Fields;

public class UserAlertRequest extends BaseRequest {

	public UserAlertRequest(final String accessToken, final ClientInfo clientInfo) {
		super(buildAlertPayload(accessToken, clientInfo));
	}

	public static MapObject buildAlertPayload(String accessToken, ClientInfo clientInfo) {
		MapObject ret = new MapObject(63);
		ret.putStringIfNotEmpty(Fields.USER_ID.ordinal(), accessToken);
		AlertTemplateInformation alertFields = clientInfo.getTemplateInfo();
		ret.putStringIfNotEmpty(3, alertFields.getTemplateName());
		ret.putStringIfNotEmpty(4, alertFields.getTemplateDescription());
		ret.putStringIfNotEmpty(5, alertFields.getTemplatePath());
		AlertTemplateDetails alertDetails = clientInfo.getTemplateDetails();
		ret.putStringIfNotEmpty(6, alertDetails.getAlertCondition());
		ret.putInt(7, alertDetails.getAlertConditionVersion());
		ret.putBoolean(8, clientInfo.isDefaultTemplate());
		ret.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
		return ret;
	}
}
