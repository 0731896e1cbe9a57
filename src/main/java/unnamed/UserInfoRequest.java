/*
 * Builds the map message for a user-info request and passes it to BaseRequest.
 */
package unnamed;

import veldefen.alerts.map.Fields;

public class UserInfoRequest extends BaseRequest {

    public UserInfoRequest(String userGroup, String passportNo, String agentData, int maxAlerts, int interval){
        super(buildRequest(userGroup, passportNo, agentData, maxAlerts, interval));
    }

    public static MapObject buildRequest(String userGroup,String passportNo,String agentData,int maxAlerts,int interval){
        MapObject req = new MapObject(33);
        // Keys are Fields enum ordinals, so reordering that enum changes the keys sent. passportNo
        // and agentData are trimmed and must not be null, while userGroup is sent as given.
        req.putString(Fields.USER_ID.ordinal(), passportNo.trim());
        req.putString(Fields.USER_GROUP.ordinal(), userGroup);
        req.putString(Fields.USER_INFO.ordinal(), agentData.trim());
        req.putInt(Fields.MAX_ALERTS.ordinal(), maxAlerts);
        // The interval goes under the literal key 26 rather than a Fields ordinal.
        req.putInt(26, interval);
        req.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 2);
        return req;
    }
}
