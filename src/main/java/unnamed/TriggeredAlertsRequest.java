package unnamed;

import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/**
 * Asks the alerts server for the network's alert templates (GET_NETWORK_ALERTS_TEMPLATES, code
 * 67), the third template list beside the private (UserIdRequest, 68) and shared (LoginRequest,
 * 69) ones; the answer is read as a RecordBundle.
 */
public class TriggeredAlertsRequest extends BaseRequest {

    public static MapObject buildRequest(String userId) {
        MapObject mapObject = new MapObject(MapObjectTypes.GET_NETWORK_ALERTS_TEMPLATES);
        mapObject.putStringIfNotEmpty(Fields.USER_ID.ordinal(), userId);
        mapObject.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
        return mapObject;
    }

    public TriggeredAlertsRequest(String userId) {
        super(buildRequest(userId));
    }
}
