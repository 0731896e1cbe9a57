/*
 * Adds an FxRate value, parsed as a Double or null when the field is absent, to the quote.
 */
package unnamed;

import org.json.simple.JSONObject;

public class FxRateQuote extends TradeIdentifierInfo {
    public final Double fxRate;

    public FxRateQuote(final JSONObject quote) {
        super(quote);
        this.fxRate = JsonValues.parseDoubleField(quote, "FxRate");
    }

}
