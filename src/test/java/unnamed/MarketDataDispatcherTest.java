/*
 * Checks that after reset, the first update's only field key (6) is what MarketDataDispatcher
 * stores as its price source.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MarketDataDispatcherTest {

    @Test
    public void anUpdateAfterResetPicksItsPriceFieldAgain() {
        MarketDataDispatcher dispatcher = new MarketDataDispatcher();
        dispatcher.reset();
        LinkedHashTable update = new LinkedHashTable(4);
        update.put((short) 6, 1.2345);

        dispatcher.onUpdate(new InstrumentMetaData(), update, new LinkedHashTable(4), false, 0L);

        assertEquals(6, dispatcher.priceSource);
    }
}
