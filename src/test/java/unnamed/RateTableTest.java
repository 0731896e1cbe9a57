/*
 * Tests RateTable conversions, where each rate counts units of a currency per US dollar and every
 * conversion passes through the dollar.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RateTableTest {

    @Test
    public void convertsThroughTheDollar() {
        RateTable table = new RateTable();
        Map rates = new HashMap();
        rates.put("EUR", 0.9);
        rates.put("JPY", 150.0);
        table.putRates(rates);

        // 9 EUR divided by 0.9 gives 10 dollars, and 10 times 150 gives 1500 yen; the next two
        // lines check each half of that path, with USD itself acting as rate 1.
        assertEquals(1500.0, table.convert("EUR", "JPY", 9), 1e-9);
        assertEquals(10.0, table.convert("EUR", "USD", 9), 1e-9);
        assertEquals(150.0, table.convert("USD", "JPY", 1), 1e-9);
    }

    @Test
    public void laterRatesReplaceOnlyTheirCurrencies() {
        RateTable table = new RateTable();
        Map first = new HashMap();
        first.put("EUR", 0.9);
        first.put("GBP", 0.8);
        table.putRates(first);
        Map second = new HashMap();
        second.put("EUR", 0.5);
        table.putRates(second);

        // The second map replaced EUR with 0.5, so 1 EUR is 1 / 0.5 = 2 dollars, while GBP from
        // the first map still gives 0.8.
        assertEquals(2.0, table.convert("EUR", "USD", 1), 1e-9);
        assertEquals(0.8, table.convert("USD", "GBP", 1), 1e-9);
    }

    @Test
    public void unknownCurrencyGivesNoNumber() {
        assertTrue(Double.isNaN(new RateTable().convert("XYZ", "USD", 1)));
    }
}
