package unnamed;

import veldefen.alerts.map.Fields;

/**
 * The login request.
 */
public class AlertsLoginRequest extends BaseRequest {

    /**
     * Creates a login request.
     *
     * @param userId     user identifier
     * @param clientId   client identifier
     * @param clientInfo the client info
     */
    public AlertsLoginRequest(final String userId, final int clientId, final ClientInfo clientInfo) {
        super(createRequestMap(userId, clientId, clientInfo));

    }

    /**
     * Creates a map object representing this request.
     *
     * @param userId     user identifier
     * @param clientId   client identifier
     * @param clientInfo client info
     * @return request map
     */
    public static MapObject createRequestMap(final String userId, final int clientId, final ClientInfo clientInfo) {

        // Keys 3 to 9 below are literal, while the user id and device protocol keys come from
        // Fields ordinals. Reordering Fields changes those two keys.
        final MapObject loginRequest = new MapObject(65);

        // Add request parameters
        loginRequest.putString(Fields.USER_ID.ordinal(), userId);
        // clientInfo, its hardware and its software must be non-null, or a NullPointerException is
        // thrown.
        loginRequest.putString(3, clientInfo.getHardware().getModel());
        loginRequest.putString(4, clientInfo.getHardware().getMacAddress());
        loginRequest.putString(5, clientInfo.getHardware().getDeviceId());
        loginRequest.putString(6, clientInfo.getSoftware().getVersion());
        loginRequest.putInt(7, clientInfo.getSoftware().getBuild());
        loginRequest.putValue(8, clientInfo.getApplicationId());
        loginRequest.putInt(9, clientId);
        // The device protocol is always sent as 1.
        loginRequest.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);

        return loginRequest;
    }
}
