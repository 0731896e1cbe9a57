/*
 * Builds the map object for this request and hands it to BaseRequest when the request is
 * constructed.
 */
package unnamed;

import veldefen.alerts.map.Fields;

/**
 * Request with code 75.
 */
public class DefaultAlertTemplateRequest extends BaseRequest {
    public static MapObject buildRequest(String userId) {
        MapObject mapObject = new MapObject(75);
        // Map keys are Fields enum ordinals, so reordering that enum changes the keys sent.
        mapObject.putStringIfNotEmpty(Fields.USER_ID.ordinal(), userId);
        mapObject.putInt(veldefen.alerts.map.Fields.DEVICE_PROTOCOL.ordinal(), 1);
        return mapObject;
    }
    public DefaultAlertTemplateRequest(String userId) {
        super(buildRequest(userId));
    }
}
