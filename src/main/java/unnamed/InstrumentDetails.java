/*
 * Immutable set of instrument identifiers, read once from an org.json object at construction. Each
 * field is looked up under the key its Field constant provides. toString prints all nine fields,
 * but getters exist for only six, so country, provider and security are reachable only as public
 * fields.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Field;

import org.json.JSONObject;

public class InstrumentDetails {

    public final String country;

    public final String ric;

    public final String mic;

    public final String ticker;

    public final String provider;

    public final String symbol;

    public final String security;

    public final String isin;

    public final String name;

    /**
     * optString with a null fallback leaves any missing key as null instead of throwing, so
     * callers must null-check every field. Non-string values such as numbers come back in their
     * text form.
     */
    public InstrumentDetails(JSONObject jObject) {

        this.country = jObject.optString(Field.COUNTRY.getKey(), null);
        this.mic = jObject.optString(Field.MIC.getKey(), null);
        this.ric = jObject.optString(Field.RIC.getKey(), null);
        this.ticker = jObject.optString(Field.TICKER.getKey(), null);
        this.provider = jObject.optString(Field.PROVIDER.getKey(), null);
        this.symbol = jObject.optString(Field.SYMBOL.getKey(), null);
        this.security = jObject.optString(Field.SECURITY.getKey(), null);
        this.isin = jObject.optString(Field.ISIN.getKey(), null);
        this.name = jObject.optString(Field.NAME.getKey(), null);
    }

    public String getIsin() {
        return isin;
    }

    public String getMic() {
        return mic;
    }

    public String getName() {
        return name;
    }

    public String getRic() {
        return ric;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTicker() {
        return ticker;
    }

    @Override
    public String toString() {
        return "InstrumentDetails{" +
                "country='" + country + '\'' +
                ", ric='" + ric + '\'' +
                ", mic='" + mic + '\'' +
                ", ticker='" + ticker + '\'' +
                ", provider='" + provider + '\'' +
                ", symbol='" + symbol + '\'' +
                ", security='" + security + '\'' +
                ", isin='" + isin + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
