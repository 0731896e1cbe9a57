package unnamed;

import com.almevia.swan.api.rest.data.LedgerProcessType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.simple.JSONObject;

/**
 * One line of the Swan account ledger: what was booked (process type, detail, reference), when,
 * in which currency, the amount and the running balance, and for trade lines the quantity, the
 * opening and closing prices, the trade's opening date and the FX rate used. Amounts and prices
 * arrive as text and are parsed as {@link JsonValues} does; dates arrive as UTC text.
 */
public class LedgerEntry {

	public final String key;
	public final String reference;
	public final String detail;
	public final Date date;
	public final Date tradeOpeningDate;
	public final LedgerProcessType processType;
	public final Long currencyId;
	public final Double amount;
	public final Double runningBalance;
	public final Double quantity;
	public final Double openingPrice;
	public final Double closingPrice;
	public final Double fxRate;

	public LedgerEntry(JSONObject json) {
		key = (String) json.get("Key");
		reference = (String) json.get("Reference");
		detail = (String) json.get("Detail");
		date = parseDate((String) json.get("Date"));
		tradeOpeningDate = parseDate((String) json.get("TradeOpeningDate"));
		processType = LedgerProcessType.fromCode((Long) json.get("ProcessType"));
		currencyId = (Long) json.get("CurrencyId");
		amount = JsonValues.parseDoubleField(json, "Amount");
		runningBalance = JsonValues.parseDoubleField(json, "RunningBalance");
		quantity = JsonValues.parseDoubleField(json, "Quantity");
		openingPrice = JsonValues.parseDoubleField(json, "OpeningPrice");
		closingPrice = JsonValues.parseDoubleField(json, "ClosingPrice");
		fxRate = JsonValues.parseDoubleField(json, "FxRate");
	}

	/**
	 * Reads "yyyy-MM-dd'T'HH:mm:ss" or "yyyy-MM-dd HH:mm:ss'Z'" as UTC; null when absent or in
	 * neither form.
	 */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		for (String pattern : new String[] { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss'Z'" }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return format.parse(text);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	public String getKey() {
		return key;
	}

	/**
	 * The key this entry is matched under; a plain entry is matched by its own key.
	 */
	public String getMatchKey() {
		return getKey();
	}

	public String getReference() {
		return reference;
	}

	public String getDetail() {
		return detail;
	}

	public Date getDate() {
		return date;
	}

	public Date getTradeOpeningDate() {
		return tradeOpeningDate;
	}

	public LedgerProcessType getProcessType() {
		return processType;
	}

	public Long getCurrencyId() {
		return currencyId;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getRunningBalance() {
		return runningBalance;
	}

	public Double getQuantity() {
		return quantity;
	}

	public Double getOpeningPrice() {
		return openingPrice;
	}

	public Double getClosingPrice() {
		return closingPrice;
	}

	public Double getFxRate() {
		return fxRate;
	}
}
