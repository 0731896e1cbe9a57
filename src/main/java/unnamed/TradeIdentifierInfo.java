/*
 * Wraps a JSON ledger record and reads its key from the nested TradeIdentifier object, returning
 * it as the entry's key.
 */
package unnamed;

import org.json.simple.JSONObject;

public class TradeIdentifierInfo extends LedgerEntry {

	public final String tradeKey;

	public TradeIdentifierInfo(JSONObject obj) {
		super(obj);
		tradeKey = (String) ((JSONObject) obj.get("TradeIdentifier")).get("Key");
	}

	@Override
	public String getKey() {
		return getTradeKey();
	}

	public String getTradeKey() {
		return this.tradeKey;
	}
}
