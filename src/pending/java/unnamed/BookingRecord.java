/*
 * Reads one booking from a json-simple object into final fields, parsing the booking time with
 * SwanOrderUtils and the numeric fields with JsonValues.
 */
package unnamed;

import com.almevia.swan.api.rest.data.trades.history.SourceKey;

import java.util.Date;

import org.json.simple.JSONObject;

public class BookingRecord {

	public final String instructionKey, marketKey, marketName, reference;
	public final Double bookingPrice, originalQuantity;
	public final Date bookingTime;
	public final SourceKey source;

	public final Long currencyId;

	public BookingRecord(JSONObject jo) {
		JSONObject instructionIdentifier = (JSONObject) jo.get("InstructionIdentifier");
		// InstructionIdentifier must be present; otherwise calling get on null throws
		// NullPointerException.
		this.instructionKey = (String) instructionIdentifier.get("Key");

		this.bookingTime = SwanOrderUtils.parseDate((String) jo.get("BookingTime"));
		this.bookingPrice = JsonValues.parseDoubleField(jo, "BookingPrice");
		this.reference = (String) jo.get("Reference");
		this.originalQuantity = JsonValues.parseDoubleField(jo, "OriginalQuantity");
		JSONObject source = (JSONObject) jo.get("Source");
		// Source is optional and leaves source null when absent; json-simple reads whole numbers
		// as Long, which fromOrdinal takes.
		if (source != null) {
			this.source = SourceKey.fromOrdinal((Long) source.get("Key"));
		} else {
			this.source = null;
		}
		this.marketKey = (String) jo.get("MarketKey");
		this.marketName = (String) jo.get("MarketName");
		// The value is null when CurrencyId is absent; a value that is not a Long throws
		// ClassCastException.
		this.currencyId = (Long) jo.get("CurrencyId");
	}

	public Double getBookingPrice() {
		return bookingPrice;
	}

	public Date getBookingTime() {
		return bookingTime;
	}

	public String getInstructionKey() {
		return instructionKey;
	}

	public String getMarketKey() {
		return marketKey;
	}

	public Double getOriginalQuantity() {
		return originalQuantity;
	}
}
