package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a trading account check (TradingStatisticsClient.checkTradingAccount): the account's user
 * name, sent as JSON.
 */
public class CheckTradingAccountRequest {
    public final String username;

    public CheckTradingAccountRequest(String username) {
        this.username = username;
    }

    public String toPayload() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("username", username);
        return payload.toString();
    }
}
