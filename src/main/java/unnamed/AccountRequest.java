/*
 * Builds the request map for BaseRequest: a MapObject created with 74 that holds the user id, the
 * code under key 3 and a device protocol of 1.
 */
package unnamed;

import veldefen.alerts.map.Fields;

public class AccountRequest extends BaseRequest {

    public AccountRequest(String userId, int code) {
        super(buildPacket(userId, code));
    }

    public static MapObject buildPacket(String userId, int code) {
        MapObject packet = new MapObject(74);
        packet.putStringIfNotEmpty(Fields.USER_ID.ordinal(), userId);
        packet.putInt(3, code);
        packet.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
        return packet;
    }
}
