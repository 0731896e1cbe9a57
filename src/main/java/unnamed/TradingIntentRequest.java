package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a trading intent (TradingStatisticsClient.addTradingIntent): the user's token, the broker
 * and account the user asked a live account for, and the device, sent as JSON.
 */
public class TradingIntentRequest {
    public final String userToken;
    public final Integer brokerId;
    public final Integer accountId;
    public final String deviceId;

    public TradingIntentRequest(String userToken, Integer brokerId, Integer accountId, String deviceId) {
        this.userToken = userToken;
        this.brokerId = brokerId;
        this.accountId = accountId;
        this.deviceId = deviceId;
    }

    public String toPayload() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("userToken", userToken);
        payload.put("brokerId", brokerId);
        payload.put("accountId", accountId);
        payload.put("deviceId", deviceId);
        return payload.toString();
    }
}
