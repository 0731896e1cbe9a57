/*
 * Wraps the result of a trading-account check. fromJson reads the integer "status" from a JSON
 * object, the constructor maps that code to a CheckTradingAccountStatus, and each is* predicate
 * compares the mapped value against one status.
 */
package unnamed;

import com.veldefen.communication.tradingaccounts.CheckTradingAccountStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTradingAccountResponse {
    public CheckTradingAccountStatus status;

    public CheckTradingAccountResponse(int status) {
        this.status = CheckTradingAccountStatus.fromStatusCode(status);
    }

    public static CheckTradingAccountResponse fromJson(JSONObject json) throws JSONException {
        // getInt throws JSONException when the key is missing or its value cannot be read as an
        // int.
        int status = json.getInt("status");
        return new CheckTradingAccountResponse(status);
    }

    public boolean isClosed() {
        // Each predicate returns false when status is null, rather than throwing.
        return status != null && status == CheckTradingAccountStatus.CLOSED;
    }

    public boolean isLocked() {
        return status != null && status == CheckTradingAccountStatus.LOCKED;
    }

    public boolean isNotFound() {
        return status != null && status == CheckTradingAccountStatus.NOT_FOUND;
    }

    public boolean isOpen() {
        return status != null && status == CheckTradingAccountStatus.OPEN;
    }

    @Override
    public String toString() {
        return "CheckTradingAccountResponse {" +
                "status:" + status +
                "}";
    }

}
