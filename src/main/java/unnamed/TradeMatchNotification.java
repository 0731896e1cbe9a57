/*
 * Ledger entry read from JSON that also keeps its "TradeMatchKey" string, null if absent, and
 * reports it as its match key.
 */
package unnamed;

import org.json.simple.JSONObject;

public class TradeMatchNotification extends LedgerEntry {
    public final String tradeMatchKey;

    public TradeMatchNotification(JSONObject json) {
        super(json);
        this.tradeMatchKey = (String)json.get("TradeMatchKey");
    }

    @Override
    public String getMatchKey() {
        return this.getTradeMatchKey();
    }

    public String getTradeMatchKey() {
        return this.tradeMatchKey;
    }
}
