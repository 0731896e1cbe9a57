/*
 * Builds a CurrencyConverter with one USD-to-EUR rate and an EUR/USD book, plus a PositionBook
 * over it that holds a long, a short and a closed position. The first test checks that only open
 * positions get infos, and that their P/L uses the bid for buys and the ask for sells, converted
 * to EUR. The second test checks that a pair whose symbol has a currency ending is still found by
 * its two currencies.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.Quote;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.CurrencyExchangeRate;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.InstrumentType;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Open positions are valued at the closing side of the book and their P/L converted to the account currency. */
public class PositionBookTest {

    @Test
    public void openProfitLossUsesClosingSideAndAccountCurrency() {
        CurrencyConverter prices = new CurrencyConverter(true, null);
        prices.setIntermediaries("EUR");
        // The only rate is USD to EUR at 0.9, so 20 USD converts to 20 × 0.9 = 18 EUR.
        prices.setExchangeRates(Arrays.asList(new CurrencyExchangeRate("USD", "EUR", 0.9)));
        PriceBook book = new PriceBook("EUR/USD");
        // Bid and ask differ by 0.0002, so valuing a position at the wrong side would give a
        // different P/L.
        book.setBids(new Quote[] {new Quote(1.12, 1)});
        book.setAsks(new Quote[] {new Quote(1.1202, 1)});
        prices.setPriceBook("EUR/USD", book);

        InstrumentInformation eurusd = new InstrumentInformation(1, "EUR/USD", "EUR", "USD", "EUR/USD", 5, 4, 1000);
        PositionBook positions = new PositionBook(prices);
        positions.addPosition(new PositionWrapper(eurusd, "long", null, new Date(), 1000, OrderSide.BUY,
                1.10, 0, "USD", 0, 0, null));
        positions.addPosition(new PositionWrapper(eurusd, "short", null, new Date(), 1000, OrderSide.SELL,
                1.13, 0, "USD", 0, 0, null));
        // This third position is marked closed and is left out of the open list, which is why two
        // infos come back.
        PositionWrapper closed = new PositionWrapper(eurusd, "done", null, new Date(), 500, OrderSide.BUY,
                1.0, 0, "USD", 0, 0, null);
        closed.setClosed(true);
        positions.addPosition(closed);

        List<PositionInfoWrapper> open = positions.getOpenPositionInfos(new DefaultTradingSettings());
        assertEquals(2, open.size());
        Map<String, Double> plByTrack = new HashMap<>();
        for (PositionInfoWrapper info : open) {
            plByTrack.put(info.getTrack(), info.getOpenProfitLoss());
        }
        // buy closes at the bid: (1.12 - 1.10) * 1000 = 20 USD = 18 EUR
        assertEquals(18.0, plByTrack.get("long"), 1e-9);
        // sell closes at the ask: (1.13 - 1.1202) * 1000 = 9.8 USD = 8.82 EUR
        assertEquals(8.82, plByTrack.get("short"), 1e-9);
        // No position is on GBP/USD, so that symbol counts as closed.
        assertTrue(positions.isSymbolClosed("GBP/USD"));
        // With true, one info comes back, matching the single closed position.
        assertEquals(1, positions.getPositionInfos(new DefaultTradingSettings(), true).size());
    }

    @Test
    public void pairWithACurrencyEndingIsFoundByItsCurrencies() {
        CurrencyConverter prices = new CurrencyConverter(true, null);
        InstrumentInformation eurusd = new InstrumentInformation(1, "EUR/USD.m", "EUR", "USD", "EUR/USD", 5, 4, 1000);
        eurusd.setInstrumentType(InstrumentType.FOREX);
        eurusd.setCurrencyEnding(".m");
        Map<String, InstrumentInformation> bySymbol = new HashMap<>();
        bySymbol.put("EUR/USD.m", eurusd);
        prices.setInstruments(bySymbol);

        // assertSame requires the very instance stored under EUR/USD.m, found even though the
        // lookup gives only EUR and USD.
        assertSame(eurusd, prices.findInstrument("EUR", "USD"));
    }
}
