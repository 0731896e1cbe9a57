/*
 * Builds a JSON snapshot response by hand, with prices as decimal strings and ids as longs. It
 * checks that InstrumentQuote reads its name and trade flags, and that it turns the prices into a
 * PriceBook with a single bid, ask and mid level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldefen.trade.api.price.PriceBook;

import org.json.simple.JSONObject;
import org.junit.Test;

public class InstrumentQuoteTest {

    @SuppressWarnings("unchecked")
    @Test
    public void snapshotBecomesSingleLevelPriceBook() {
        JSONObject seq = new JSONObject();
        seq.put("Number", 7L);
        seq.put("Era", 1L);
        JSONObject price = new JSONObject();
        price.put("Key", "P1");
        price.put("Bid", "1.1000");
        price.put("Ask", "1.1002");
        price.put("High", "1.2000");
        price.put("Low", "1.1000");
        JSONObject accepts = new JSONObject();
        accepts.put("Trades", Boolean.TRUE);
        accepts.put("Orders", Boolean.TRUE);
        JSONObject content = new JSONObject();
        content.put("Id", 42L);
        content.put("Price", price);
        content.put("BetPer", "0.0001");
        content.put("MinStake", "1");
        content.put("DecimalPlaces", 5L);
        content.put("MarketType", 2L);
        content.put("LotSize", "10000");
        content.put("Name", "EUR/USD");
        content.put("CurrencyId", 3L);
        content.put("TradeViaApi", Boolean.TRUE);
        content.put("Accepts", accepts);
        JSONObject response = new JSONObject();
        response.put("SequenceNumber", seq);
        response.put("Content", content);

        InstrumentQuote quote = new InstrumentQuote(response, "EURUSD");
        PriceBook book = quote.toPriceBook();

        // TradeViaApi and both Accepts flags are true, and the quote reads as tradable.
        assertTrue(quote.isTradable());
        assertEquals("EUR/USD", quote.getName());
        assertEquals(1.1000, book.getBids()[0].getPrice(), 1e-9);
        assertEquals(1.1002, book.getAsks()[0].getPrice(), 1e-9);
        // The mid is the average of bid and ask: (1.1000 + 1.1002) / 2 = 1.1001. The 1e-9
        // tolerance absorbs the rounding of decimal values held in doubles.
        assertEquals(1.1001, book.getMids()[0].getPrice(), 1e-9);
    }
}
