package unnamed;

import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/**
 * Asks the alerts server for the triggered alerts of one user (GET_TRIGGERED_ALERTS, code 12),
 * without a date range.
 */
public class TriggeredAlertsRequest extends BaseRequest {

    public static MapObject buildRequest(String userId) {
        MapObject mapObject = new MapObject(MapObjectTypes.GET_TRIGGERED_ALERTS);
        mapObject.putStringIfNotEmpty(Fields.USER_ID.ordinal(), userId);
        mapObject.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
        return mapObject;
    }

    public TriggeredAlertsRequest(String userId) {
        super(buildRequest(userId));
    }
}
