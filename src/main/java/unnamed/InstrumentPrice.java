package unnamed;

import com.almevia.swan.api.soldanor.fields.FieldPrice;

import org.json.simple.JSONObject;

/**
 * The price part of an instrument snapshot: the price key (the quote id that closing requests send
 * back as PriceKey), its market key, bid, ask, high and low. Values are kept as the text the
 * server sent; callers parse them.
 */
public class InstrumentPrice {

	public final String key;
	public final String marketKey;
	public final String bid;
	public final String ask;
	public final String high;
	public final String low;

	/**
	 * Reads the Price_* fields of a streamed row, each from the position that keys gives for it.
	 */
	public InstrumentPrice(LabelProvider values, ItemIndex keys) {
		key = values.label(keys.indexOf(FieldPrice.Price_Key).intValue());
		marketKey = values.label(keys.indexOf(FieldPrice.Price_MarketKey).intValue());
		bid = values.label(keys.indexOf(FieldPrice.Price_Bid).intValue());
		ask = values.label(keys.indexOf(FieldPrice.Price_Ask).intValue());
		high = values.label(keys.indexOf(FieldPrice.Price_High).intValue());
		low = values.label(keys.indexOf(FieldPrice.Price_Low).intValue());
	}

	/**
	 * Reads the "Price" object of an instrument response.
	 */
	public InstrumentPrice(JSONObject price) {
		key = text(price.get("Key"));
		marketKey = text(price.get("MarketKey"));
		bid = text(price.get("Bid"));
		ask = text(price.get("Ask"));
		high = text(price.get("High"));
		low = text(price.get("Low"));
	}

	public static String text(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	public String getQuoteId() {
		return key;
	}

	public String getBid() {
		return bid;
	}

	public String getAsk() {
		return ask;
	}

	public String getHigh() {
		return high;
	}

	public String getLow() {
		return low;
	}
}
