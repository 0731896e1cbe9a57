/*
 * Reads nine instrument identifiers from a JSON object once, when the object is built: country,
 * MIC, ticker, provider, symbol, security, ISIN, name and RIC. Each one is looked up by the key of
 * its Field enum constant and stored in a final field.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Field;

import org.json.JSONObject;

public class InstrumentFields
{
    public final String country;
    public final String mic;
    public final String ticker;
    public final String provider;
    public final String symbol;
    public final String security;
    public final String isin;
    public final String name;
    public final String ric;
    
    public InstrumentFields(final JSONObject jsonObject) {
        // The null fallback means a missing key leaves the field null rather than an empty string,
        // so callers must check for null.
        this.country = jsonObject.optString(Field.COUNTRY.getKey(), (String)null);
        this.mic = jsonObject.optString(Field.MIC.getKey(), (String)null);
        this.ticker = jsonObject.optString(Field.TICKER.getKey(), (String)null);
        this.provider = jsonObject.optString(Field.PROVIDER.getKey(), (String)null);
        this.symbol = jsonObject.optString(Field.SYMBOL.getKey(), (String)null);
        this.security = jsonObject.optString(Field.SECURITY.getKey(), (String)null);
        this.isin = jsonObject.optString(Field.ISIN.getKey(), (String)null);
        this.name = jsonObject.optString(Field.NAME.getKey(), (String)null);
        this.ric = jsonObject.optString(Field.RIC.getKey(), (String)null);
    }
}
