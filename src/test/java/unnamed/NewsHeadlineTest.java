/*
 * Checks how a news headline record is read: its symbol holds a key and then JSON carrying the
 * publisher, and its name holds JSON with title, summary, tags, types and version. TaggedItem
 * parses it, and the list row is built from it. Each test starts from a fresh fixture record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.veldefen.ui.newsceltick.CeltickListItemData;

import java.util.Arrays;

import org.junit.Test;

/** A news headline record as the news server sends it, and the list row built from it. */
public class NewsHeadlineTest {

    private static OrderDetails headline() {
        OrderDetails record = new OrderDetails();
        record.setSymbol("4711@{\"Inf\":{\"PBL\":\"Reuters\"}}");
        record.setName("{\"t\":\"Oil rises\",\"s\":\"Brent gains 2%\",\"tg\":[\"energy\"],\"tp\":[\"markets\"],\"v\":3}");
        record.setCount(1700000000);
        record.setActive(true);
        return record;
    }

    @Test
    public void headlineJsonGivesTitleSummaryTagsAndTypes() throws Exception {
        TaggedItem item = new TaggedItem(headline(), "news|forex");

        assertEquals("Oil rises", item.getTitle());
        // The summary under "s" comes back through getSymbol.
        assertEquals("Brent gains 2%", item.getSymbol());
        assertEquals(Arrays.asList("energy"), item.getTags2());
        assertEquals(Arrays.asList("markets"), item.getTypes());
        assertEquals(3, item.getVersion());
        assertEquals("Reuters", item.getInfoCode());
    }

    @Test
    public void listRowShowsTheHeadline() throws Exception {
        CeltickListItemData row = new CeltickListItemData(new TaggedItem(headline(), "news|forex"));

        assertEquals("Oil rises", row.getDescriptionText());
        // The record's count is in seconds, and the row reports milliseconds: 1700000000 × 1000.
        assertEquals(1700000000L * 1000L, row.getTimestamp());
        assertEquals("Reuters", row.getProvider());
    }

    @Test
    public void publisherIsReadAfterTheKeysSymbol() throws Exception {
        OrderDetails record = headline();
        // A symbol between "@" and the JSON must still leave the publisher "Reuters" readable,
        // both through TaggedItem and through the row built straight from the record.
        record.setSymbol("4711@XAUUSD{\"Inf\":{\"PBL\":\"Reuters\"}}");

        assertEquals("Reuters", new TaggedItem(record, "news|forex").getInfoCode());
        assertEquals("Reuters", new CeltickListItemData(record, "news|forex").getProvider());
    }
}
