/*
 * A notification parsed from JSON that adds an FxRate number to its base's fields.
 */
package unnamed;

import org.json.simple.JSONObject;

public class FxRateData extends TradeMatchNotification {

    public final Double fxRate;

    public FxRateData(JSONObject json) {
        super(json);
        fxRate = JsonValues.parseDoubleField(json, "FxRate");
    }
}
