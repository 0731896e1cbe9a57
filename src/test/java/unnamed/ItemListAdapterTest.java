/*
 * Checks that ItemListAdapter turns each wrapped record of an ItemArrayMessage into one
 * NewsUpdate, with every record field landing on a fixed NewsUpdate getter and the wrapper's
 * number becoming the source id. A second case pins down what an answer without a record array
 * yields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * A server answer of news records, read as news sources: each record's name (the item's JSON),
 * its symbol as url, its count as timestamp and its attachments as items.
 */
public class ItemListAdapterTest {

    @Test
    public void recordsOfAnAnswerAreReadAsNewsSources() {
        // One record with every field set to a distinct value, so each assertion below can only
        // pass if that field went to the expected getter.
        OrderDetails headline = OrderDetails.Builder.create()
                .withName("{\"t\":\"Rates unchanged\"}")
                .withSymbol("story-42")
                .withCurrency("DJN")
                .withCount(1500)
                .withActive(true)
                .withAlerts(Arrays.asList("http://example.invalid/a"))
                .build();
        // The 7 given with the record is the value that getSourceId must return.
        ItemArrayMessage answer = new ItemArrayMessage(new WrappedRecord[] {new WrappedRecord(headline, 7)}, 1);

        // One source is expected for each wrapped record.
        NewsUpdate[] sources = new ItemListAdapter(answer).getRecords();

        assertEquals(1, sources.length);
        NewsUpdate source = sources[0];
        assertEquals(7, source.getSourceId());
        assertEquals("{\"t\":\"Rates unchanged\"}", source.getName());
        assertEquals("story-42", source.getUrl());
        assertEquals("DJN", source.getSource());
        assertEquals(1500, source.getTimeStamp());
        assertTrue(source.isEnabled());
        assertEquals(Arrays.asList("http://example.invalid/a"), source.getItems());
    }

    @Test
    public void answerWithoutItemsGivesNoRecords() {
        // With a null record array, getRecords hands back null, not an empty array, so callers
        // have to test for null.
        assertNull(new ItemListAdapter(new ItemArrayMessage(null, 0)).getRecords());
    }
}
