/*
 * Checks that ReportBuilder turns a JSON array of account entries into HTML that shows booked
 * entries by reference and process name, and leaves out entries whose amount is zero.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

public class ReportBuilderTest {

    @SuppressWarnings("unchecked")
    private static JSONObject entry(String reference, long processType, String amount) {
        JSONObject json = new JSONObject();
        json.put("Reference", reference);
        json.put("Date", "2024-03-01T10:00:00");
        json.put("ProcessType", processType);
        json.put("CurrencyId", 1L);
        json.put("Amount", amount);
        json.put("RunningBalance", "1000");
        return json;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void reportListsBookedEntriesAndSkipsZeroAmounts() {
        JSONArray json = new JSONArray();
        // Process type 5 with a nonzero amount is expected to show both its reference and the word
        // Trade.
        json.add(entry("REF-TRADE", 5L, "12.50"));
        // A zero amount must keep this entry out of the HTML entirely.
        json.add(entry("REF-ZERO", 1L, "0"));
        TradingContext context = new TradingContext();
        context.baseCurrency.setId(1L);
        context.baseCurrency.setIsoCode("EUR");

        // The entries' currency id 1 matches the context's base currency, set to EUR above; the
        // report is built for the title Account 1.
        String html = new ReportBuilder(json, new Date(), new Date(0), context).buildHtml("Account 1");

        assertTrue(html.contains("REF-TRADE"));
        assertTrue(html.contains("Trade"));
        assertFalse(html.contains("REF-ZERO"));
    }
}
