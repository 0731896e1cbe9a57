/*
 * Tests TradeReport's name map built from source groups. A group with a by-source list is named
 * from that list only; a group without one names both its types and the sources inside each type.
 * getItems returns the entries list until setItems replaces it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The news source book: the source groups answered for a news series name their sources and
 * types, by source when the group has that list, else by type.
 */
public class TradeReportTest {

    @Test
    public void sourceNamesComeFromTheBySourceListFirst() throws Exception {
        // In this JSON, s lists sources with code s and name sn, and t lists types with code t and
        // name tn.
        SourcesBySource english = new SourcesBySource(new JSONObject(
                "{\"l\":\"en\",\"s\":[{\"s\":\"DJN\",\"sn\":\"Dow Jones\",\"t\":[]}]}"));
        SourcesByType byType = new SourcesByType(new JSONObject(
                "{\"l\":\"en\",\"t\":[{\"t\":\"ECO\",\"tn\":\"Economy\",\"s\":[]}]}"));
        // This group has both lists, so the by-source list is the one expected to be used.
        SourceGroup group = new SourceGroup("main", Arrays.asList(english), Arrays.asList(byType));

        TradeReport report = new TradeReport();
        report.setEntries(new ArrayList<>(Arrays.asList(group)));

        // DJN comes from the by-source list; ECO, present only in the by-type list, gets no name
        // because the group has a by-source list.
        assertEquals("Dow Jones", report.getSymbols().get("DJN"));
        assertNull(report.getSymbols().get("ECO"));
    }

    @Test
    public void withoutBySourceTheTypesAndTheirSourcesAreNamed() throws Exception {
        SourcesByType byType = new SourcesByType(new JSONObject(
                "{\"l\":\"en\",\"t\":[{\"t\":\"ECO\",\"tn\":\"Economy\",\"s\":[{\"s\":\"RTR\",\"sn\":\"Reuters\"}]}]}"));
        // A null by-source list, so naming falls back to the types.
        SourceGroup group = new SourceGroup("calendar", null, Arrays.asList(byType));

        TradeReport report = new TradeReport();
        report.setEntries(new ArrayList<>(Arrays.asList(group)));

        // Both the type ECO and the source RTR nested inside it are named.
        assertEquals("Economy", report.getSymbols().get("ECO"));
        assertEquals("Reuters", report.getSymbols().get("RTR"));
    }

    @Test
    public void itemsFallBackToTheEntriesUntilSet() {
        TradeReport report = new TradeReport();
        List entries = new ArrayList(Arrays.asList(new SourceGroup("main", null, new ArrayList<SourcesByType>())));
        report.setEntries(entries);
        // assertSame: getItems hands back the very entries list that was set, not a copy.
        assertSame(entries, report.getItems());

        List items = new ArrayList(Arrays.asList("selected"));
        // Once set, the items replace the entries as what getItems returns.
        report.setItems(items);
        assertSame(items, report.getItems());
    }
}
