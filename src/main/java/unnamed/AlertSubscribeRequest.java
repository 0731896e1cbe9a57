/*
 * Builds an alert subscription request for BaseRequest: a MapObject created with 71 that holds the
 * user id, the code under key 3, the item strings under key 4 and a device protocol of 1.
 */
package unnamed;

import veldefen.alerts.map.Fields;

public class AlertSubscribeRequest extends BaseRequest {

    public AlertSubscribeRequest(String userId, int code, String[] items) {
        super(buildPacket(userId, code, items));
    }

    private static MapObject buildPacket(String userId, int code, String[] items) {
        MapObject packet = new MapObject(71);
        packet.putStringIfNotEmpty(Fields.USER_ID.ordinal(), userId);
        packet.putInt(3, code);
        packet.putStrings(4, items);
        packet.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
        return packet;
    }
}
