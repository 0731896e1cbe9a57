package unnamed;

import com.veldefen.news.framework.exceptions.EncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instrument a news query is restricted to, by its ISIN, exchange and symbol; a value that is
 * not known (null) is left out of the JSON.
 */
public class NewsQueryInstrument implements JsonSerializable {
    public final String isin;
    public final String exchange;
    public final String symbol;

    public NewsQueryInstrument(String isin, String exchange, String symbol) {
        this.isin = isin;
        this.exchange = exchange;
        this.symbol = symbol;
    }

    @Override
    public JSONObject toJson() throws EncodingException {
        try {
            JSONObject json = new JSONObject();
            json.put("isin", isin);
            json.put("exchange", exchange);
            json.put("symbol", symbol);
            return json;
        } catch (JSONException e) {
            throw new EncodingException(e);
        }
    }
}
