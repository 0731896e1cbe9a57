/*
 * Holds one trade match read from a json-simple object: the opening and closing trade keys, the
 * matched quantity and the match's own key.
 */
package unnamed;

import org.json.simple.JSONObject;

public class TradeMatch {

    public final String openingTradeKey;
    public final String closingTradeKey;
    public final Double matchQuantity;

    // KEYS=========================
    public final String key;

    public TradeMatch(JSONObject data) {
        // OpeningTradeIdentifier and ClosingTradeIdentifier must both be objects; a missing one
        // throws NullPointerException, and one of the wrong type throws ClassCastException.
        JSONObject openingTradeIdentifier = (JSONObject) data.get("OpeningTradeIdentifier");
        openingTradeKey = (String) openingTradeIdentifier.get("Key");
        JSONObject closingTradeIdentifier = (JSONObject) data.get("ClosingTradeIdentifier");
        closingTradeKey = (String) closingTradeIdentifier.get("Key");
        matchQuantity = JsonValues.parseDoubleField(data, "MatchQuantity");
        key = (String) data.get("Key");
    }

    // PROPERTIES===================

    public String getClosingTradeKey() {
        return closingTradeKey;
    }

    public String getKey() {
        return key;
    }

    public Double getMatchQuantity() {
        return matchQuantity;
    }

    public String getOpeningTradeKey() {
        return openingTradeKey;
    }

}
