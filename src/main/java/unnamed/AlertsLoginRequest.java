package unnamed;

import veldefen.alerts.map.Fields;

/**
 * The request that resends a saved alert template in full: its information, details and default
 * flag under the template id (clientId).
 */
public class AlertsLoginRequest extends BaseRequest {

    /**
     * Creates a template update request.
     *
     * @param userId     user identifier
     * @param clientId   the template id
     * @param clientInfo the template
     */
    public AlertsLoginRequest(final String userId, final int clientId, final ClientInfo clientInfo) {
        super(createRequestMap(userId, clientId, clientInfo));

    }

    /**
     * Creates a map object representing this request.
     *
     * @param userId     user identifier
     * @param clientId   the template id
     * @param clientInfo the template
     * @return request map
     */
    public static MapObject createRequestMap(final String userId, final int clientId, final ClientInfo clientInfo) {

        // Keys 3 to 9 below are literal, while the user id and device protocol keys come from
        // Fields ordinals. Reordering Fields changes those two keys.
        final MapObject loginRequest = new MapObject(65);

        // Add request parameters
        loginRequest.putString(Fields.USER_ID.ordinal(), userId);
        // clientInfo, its template information and its details must be non-null, or a
        // NullPointerException is thrown.
        final AlertTemplateInformation information = clientInfo.getTemplateInfo();
        loginRequest.putString(3, information.getTemplateName());
        loginRequest.putString(4, information.getTemplateDescription());
        loginRequest.putString(5, information.getTemplatePath());
        final AlertTemplateDetails details = clientInfo.getTemplateDetails();
        loginRequest.putString(6, details.getAlertCondition());
        loginRequest.putInt(7, details.getAlertConditionVersion());
        loginRequest.putBoolean(8, clientInfo.isDefaultTemplate());
        loginRequest.putInt(9, clientId);
        // The device protocol is always sent as 1.
        loginRequest.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);

        return loginRequest;
    }
}
