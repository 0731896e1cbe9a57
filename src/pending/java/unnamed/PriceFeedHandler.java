/*
 * Handles price updates from a subscription feed. Each update is parsed into an instrument quote
 * and checked against the stored quote's era and sequence number. It is then merged with that
 * quote, stored, and published as a price book. A tradability change is pushed to the link's
 * instrument information before the price event fires. All other callbacks do nothing.
 */
package unnamed;

import com.almevia.swan.SwanTrading;
import com.almevia.swan.api.soldanor.fields.FieldPrice;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.commons.util.InstrumentInformation;

public class PriceFeedHandler implements SoldanorListener {
	public SwanTrading trading;

	/**
	 * These fields both drive the parsing of every update and, once joined, form the field list
	 * key.
	 */
	public static final FieldPriceArray PRICE_FIELDS = new FieldPriceArray(
				new FieldPrice[] {
					FieldPrice.ItemKey,
					FieldPrice.Command,
					FieldPrice.SequenceNumber_Era,
					FieldPrice.SequenceNumber_Number,
					FieldPrice.Key,
					FieldPrice.Name,
					FieldPrice.DecimalPlaces,
					FieldPrice.BetPer,
					FieldPrice.TradeViaApi,
					FieldPrice.MarketType,
					FieldPrice.Price_Key,
					FieldPrice.Price_Bid,
					FieldPrice.Price_Ask,
					FieldPrice.Price_High,
					FieldPrice.Price_Low,
					FieldPrice.Accepts_Trades,
					FieldPrice.Accepts_Orders,
					FieldPrice.CurrencyId
				});

	public static final String fieldListKey = PRICE_FIELDS.join();

	public PriceFeedHandler(SwanTrading trading) {
		this.trading = trading;
	}

	@Override
	public void onUnsubscribed() {
		// not implemented
	}

	@Override
	public void onLostUpdates(int itemPos, String fieldListId, int flag) {
		// not implemented
	}

	@Override
	public void onUpdate(int itemPos, String vendorItemKey, LabelProvider item) {

		InstrumentQuote newInstrumentData = null;
		try {
			// If parsing fails, the update is dropped after the stack trace is printed.
			newInstrumentData = new InstrumentQuote( item, PRICE_FIELDS);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The symbol lookup uses the instrument id converted to a string.
		newInstrumentData.setKey((String) trading.getSymbolByMarketId().get(""+newInstrumentData.getInstrumentId()));

		// get old SequenceNumber (if present), compare
		final InstrumentQuote oldInstrumentData = (InstrumentQuote) trading.getInstrumentDataByMarketId().get(newInstrumentData.getInstrumentId());
		// An instrument with no stored quote is ignored, so a first update is never stored.
		if(oldInstrumentData == null) {
			return;
		}
		// if we already have a "newer" message, don't process it
		if ( oldInstrumentData.getEra() > newInstrumentData.getEra() ||
			(oldInstrumentData.getEra() >= newInstrumentData.getEra() &&
			oldInstrumentData.getSequenceNumberValue() > newInstrumentData.getSequenceNumberValue())) {
			// An update with a lower era, or the same era and a lower sequence number, than stored data is skipped.
			// Equal values pass.
			return;
		}

		// reuse previous values
		newInstrumentData.copyFrom(oldInstrumentData);
		// update old data with new
		trading.storeInstrumentData(newInstrumentData);

		// An update with no symbol is still stored but is not published.
		if(newInstrumentData.getKey() == null) {
			return;
		}

		// fire PriceUpdate
		final PriceBook book = newInstrumentData.toPriceBook();

		final VeldeFenTradingLink link = trading.getVeldeFenLink();

		final boolean tradeAllowed = newInstrumentData.isTradable();
		final InstrumentInformation info = link.getInstrumentInformation(newInstrumentData.getKey());
		// The ask and bid flags both follow the single tradable value. For example, if both are
		// stored as true and the update is not tradable, both become false and the event fires.
		if( tradeAllowed != info.isAskTradable() || tradeAllowed != info.isBidTradable() ) {
			info.setAskTradable( tradeAllowed );
			info.setBidTradable( tradeAllowed );
			link.fireSupportedInstrumentUpdated( info );
		}

		link.firePriceUpdated(newInstrumentData.getKey(), book);
	}

	@Override
	public void onEndOfSnapshot(int itemPos, String itemName) {
		// not implemented
	}

	@Override
	public void onItemEnd(int itemPos, String itemName) {
		// not implemented
	}
}
