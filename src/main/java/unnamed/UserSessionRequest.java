/*
 * Builds a base request from a map created with 64, holding the user id when not empty, the
 * session flag under key 3, and device protocol 1.
 */
package unnamed;

import veldefen.alerts.map.Fields;

public class UserSessionRequest extends BaseRequest {
    public UserSessionRequest(String userId, int sessionFlag) {
        super(buildUserMessage(userId, sessionFlag));
    }

    private static MapObject buildUserMessage(String userId, int sessionFlag) {
        MapObject message = new MapObject(64);
        message.putStringIfNotEmpty(Fields.USER_ID.ordinal(), userId);
        message.putInt(3, sessionFlag);
        message.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
        return message;
    }
}
