/*
 * Tests EntryCollection on FilterSettings built as root providers, except for one local entry. A
 * search through applyDefaults or applyValues sets each entry's matched flag. getActiveKeys then
 * reports the matched entries that are not expanded. updateEntries merges a fresh provider list
 * and keeps the non-root entries.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The news provider screen set: a search marks the providers whose hint holds the symbol, the
 * matched ones that are not expanded become the keys to request, and a new provider list replaces
 * the dropped root providers.
 */
public class EntryCollectionTest {

    /**
     * The root flag marks entries that come from the provider list. updateEntries drops root
     * entries that are absent from the new data but keeps the others.
     */
    private static FilterSettings provider(String name, String hint, boolean root) {
        FilterSettings settings = new FilterSettings(root);
        settings.setName(name);
        settings.setHint(hint);
        return settings;
    }

    @Test
    public void searchedSymbolSelectsTheProvidersToRequest() {
        EntryCollection screens = new EntryCollection();
        screens.addEntry(provider("dj", "Dow Jones AAPL", true));
        screens.addEntry(provider("rtr", "Reuters MSFT", true));
        FilterSettings expanded = provider("afp", "AFP AAPL", true);
        expanded.setExpanded(true);
        screens.addEntry(expanded);

        // dj and afp both hold AAPL in their hints, matched ignoring case. afp is expanded, so dj
        // is the only key left to request.
        screens.applyDefaults(new HashMap(), "aapl", "aapl");

        assertArrayEquals(new String[] {"dj"}, screens.getActiveKeys());
        assertEquals(1, screens.getActiveKeySet().size());
    }

    @Test
    public void feedRankLimitsWhichCachedMatchesCount() {
        EntryCollection screens = new EntryCollection();
        FilterSettings dj = provider("dj", "Dow Jones", true);
        dj.setRank(4);
        screens.addEntry(dj);
        // Index 2 acts as the rank limit. dj's rank of 4 is above it, so its cached TRUE is
        // discarded, and the query x does not match the hint either.
        screens.setIndex(2);
        Map<String, Boolean> lookup = new HashMap<>();
        lookup.put("dj", Boolean.TRUE);

        screens.applyValues(lookup, "x", null);

        assertFalse(dj.getMatched());
        // The dropped match is also removed from the lookup map passed in.
        assertFalse(lookup.containsKey("dj"));
    }

    @Test
    public void newProviderListDropsMissingRootsAndAddsNewOnes() {
        EntryCollection screens = new EntryCollection();
        screens.addEntry(provider("a", null, true));
        screens.addEntry(provider("b", null, true));
        screens.addEntry(provider("local", null, false));

        List<FilterSettings> data = new ArrayList<>(Arrays.asList(provider("b", null, true), provider("c", null, true)));
        assertTrue(screens.updateEntries(data));

        List<String> names = new ArrayList<>();
        for (FilterSettings entry : screens.getEntries()) {
            names.add(entry.getName());
        }
        // b keeps its slot and a is gone, because it is a root missing from the data. local
        // survives as a non-root entry, and c is appended at the end.
        assertEquals(Arrays.asList("b", "local", "c"), names);
        // A second update with the same data changes nothing and reports false.
        assertFalse(screens.updateEntries(data));
    }
}
