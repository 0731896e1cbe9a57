/*
 * Holds one instrument's price snapshot, built either from an indexed label row or from a JSON
 * response, and turns it into a one-level PriceBook. The row constructor leaves key, minStake,
 * lotSize, currencyId and exchangeKey unset, and copyFrom fills exactly those mutable fields from
 * another snapshot. isTradable combines the API flag with the two accepts flags.
 */
package unnamed;

import com.almevia.swan.api.soldanor.fields.FieldPrice;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.Quote;

import org.json.simple.JSONObject;

public class InstrumentQuote {

	public String key;
	public final Long sequenceNumber;
	public final Long era;

	public final Long instrumentId;
	public final InstrumentPrice price;
	public final Double betPer;
	public final Long decimalPlaces;
	public final Long marketType;
	public final String name;
	public Double minStake;
	public Double lotSize;
	public Long currencyId;
	public final Boolean tradeViaApi;
	public final Boolean acceptsTrades;
	public final Boolean acceptsOrders;
	public String exchangeKey;
	/** When this snapshot was built, in ms; the later of two snapshots carries the fresher price. */
	public final long timestamp = System.currentTimeMillis();

	public Long getSequenceNumber() {
		return sequenceNumber;
	}

	public Long getDecimals() {
		return decimalPlaces;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public Double getBetPer() {
		return betPer;
	}

	public Long getCurrencyId() {
		return currencyId;
	}

	public String getExchangeKey() {
		return exchangeKey;
	}

	public Long getInstrumentId() {
		return instrumentId;
	}

	public Double getLotSize() {
		return lotSize;
	}

	public Long getMarketType() {
		return marketType;
	}

	public Double getMinStake() {
		return minStake;
	}

	public String getName() {
		return name;
	}

	public InstrumentPrice getPrice() {
		return price;
	}

	/**
	 * Copies only the non-final fields; price, flags and sequence values stay those of this
	 * snapshot.
	 */
	public void copyFrom(InstrumentQuote fields) {
		this.currencyId = fields.currencyId;
		this.lotSize = fields.lotSize;
		this.key = fields.key;
		this.minStake = fields.minStake;
		this.exchangeKey = fields.exchangeKey;
	}

	public InstrumentQuote(LabelProvider values, ItemIndex keys) {
		
		// Each field is read as text at its position in keys; Long.valueOf and Double.valueOf
		// throw NumberFormatException on text that is not a number, while Boolean.valueOf gives
		// true only for "true" in any letter case.
		sequenceNumber = Long.valueOf(values.label(keys.indexOf(FieldPrice.SequenceNumber_Number).intValue()));
		era = Long.valueOf(values.label(keys.indexOf(FieldPrice.SequenceNumber_Era).intValue()));

		instrumentId = Long.valueOf(values.label(keys.indexOf(FieldPrice.Key).intValue()));
		price = new InstrumentPrice(values, keys);
		betPer = Double.valueOf(values.label(keys.indexOf(FieldPrice.BetPer).intValue()));
		decimalPlaces = Long.valueOf(values.label(keys.indexOf(FieldPrice.DecimalPlaces).intValue()));
		marketType = Long.valueOf(values.label(keys.indexOf(FieldPrice.MarketType).intValue()));
		name = values.label(keys.indexOf(FieldPrice.Name).intValue());
		tradeViaApi = Boolean.valueOf(values.label(keys.indexOf(FieldPrice.TradeViaApi).intValue()));
		acceptsTrades = Boolean.valueOf(values.label(keys.indexOf(FieldPrice.Accepts_Trades).intValue()));
		acceptsOrders = Boolean.valueOf(values.label(keys.indexOf(FieldPrice.Accepts_Orders).intValue()));
		
	}

	public InstrumentQuote(final JSONObject response, final String instrumentName) {
		
		this.key = instrumentName;
		
		// Expects SequenceNumber with Number and Era, and Content with the instrument fields;
		// whole numbers are cast to Long, the type json-simple parses them into.
		final JSONObject seqNoJson = (JSONObject) response.get("SequenceNumber");
		
		this.sequenceNumber = ((Long) seqNoJson.get("Number"));
		this.era = ((Long) seqNoJson.get("Era"));

		final JSONObject content = (JSONObject) response.get("Content");
		
		this.instrumentId = ((Long) content.get("Id"));
		this.price = new InstrumentPrice((JSONObject) content.get("Price"));
		// BetPer, MinStake and LotSize arrive as strings and are parsed, so a missing one makes
		// Double.parseDouble throw.
		this.betPer = Double.parseDouble( (String) content.get("BetPer"));
		this.minStake = Double.parseDouble( (String) content.get("MinStake"));
		this.decimalPlaces = ((Long) content.get("DecimalPlaces"));
		this.marketType = ((Long) content.get("MarketType"));
		this.lotSize = Double.parseDouble( (String) content.get("LotSize"));
		this.name = (String) content.get("Name");
		this.currencyId = ((Long) content.get("CurrencyId"));
		this.tradeViaApi = ((Boolean) content.get("TradeViaApi"));
		
		// The Accepts object must be present, since both trade flags are read from it.
		final JSONObject obj2 = (JSONObject) content.get("Accepts");
		this.acceptsTrades = ((Boolean) obj2.get("Trades"));
		this.acceptsOrders = ((Boolean) obj2.get("Orders"));
		this.exchangeKey = (String) content.get("ExchangeKey");

	}

	public PriceBook toPriceBook() {
		
		final PriceBook priceBook = new PriceBook(getName());
		// The book timestamp is the build time in seconds, not the snapshot's own millisecond
		// timestamp field.
		priceBook.setTimestamp(System.currentTimeMillis() / 1000);
		
		final InstrumentPrice q = getPrice();
		priceBook.setHigh(Double.parseDouble(q.getHigh()));
		priceBook.setLow(Double.parseDouble(q.getLow()));
		// Bid and ask each become a one-level side with a fixed size of 1000.
		priceBook.setBids(new Quote[] { new Quote(Double.parseDouble(q.getBid()), 1000) });
		priceBook.setAsks(new Quote[] { new Quote(Double.parseDouble(q.getAsk()), 1000) });
		// Mid is the midpoint of bid and ask. For example, bid 1.1000 and ask 1.1002 give 1.1001.
		priceBook.setMids(new Quote[] { new Quote((Double.parseDouble(q.getBid()) + Double.parseDouble(q.getAsk())) / 2, 1000) });
		
		return priceBook;
	}

	public Long getEra() {
		return era;
	}

	public Long getSequenceNumberValue() {
		return sequenceNumber;
	}

	public String getKey() {
		return key;
	}

	public boolean isTradable() {
		// Tradable only when tradeViaApi is present and not FALSE and both accepts flags are TRUE;
		// a null accepts flag counts as not tradable.
		return (tradeViaApi != null && tradeViaApi != Boolean.FALSE && Boolean.TRUE.equals(acceptsTrades)
				&& Boolean.TRUE.equals(acceptsOrders));
	}

	public void setKey(final String key) {
		this.key = key;
	}

}
