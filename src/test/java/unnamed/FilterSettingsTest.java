/*
 * Unit tests of FilterSettings on its own, built as non-root entries. matchesQuery checks a search
 * against the hint and the keyword. updateMatchCached sets the matched flag from the hint, the tag
 * and a shared cache, and its last argument is a rank limit, given as -1 in the tests that do not
 * exercise it.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The news provider filter: an entry matches a search by its hint (ignoring case) or, when
 * selected, by its keyword; cached matches are dropped for entries ranked too low.
 */
public class FilterSettingsTest {

    private static FilterSettings entry(String name, String hint) {
        FilterSettings settings = new FilterSettings(false);
        settings.setName(name);
        settings.setHint(hint);
        return settings;
    }

    @Test
    public void searchMatchesTheHintIgnoringCase() {
        FilterSettings reuters = entry("reuters", "Reuters World News");
        assertTrue(reuters.matchesQuery("world"));
        assertFalse(reuters.matchesQuery("sports"));
    }

    @Test
    public void keywordCountsOnlyWhileSelected() {
        FilterSettings fx = entry("fx", null);
        fx.setKeyword("FOREX");
        // The keyword is set but the entry is not selected, so only the hint is searched, and the
        // hint is null.
        assertFalse(fx.matchesQuery("forex"));
        fx.setSelected(true);
        assertTrue(fx.matchesQuery("forex"));
    }

    @Test
    public void uncachedEntryTurnsMatchedWhenItsHintHoldsTheKeyword() {
        FilterSettings entry = entry("dj", "Dow Jones");
        Map<String, Boolean> cache = new HashMap<>();
        // An empty cache forces the hint to be searched.
        entry.updateMatchCached("jones", cache, -1);
        assertTrue(entry.getMatched());
    }

    @Test
    public void tagHoldingTheKeywordKeepsTheEntryUnmatched() {
        FilterSettings entry = entry("dj", "Dow Jones");
        entry.setTag("jones");
        // The tag matches ignoring case, as JONES against jones shows, and a tag hit blocks the
        // hint match.
        entry.updateMatchCached("JONES", new HashMap<String, Boolean>(), -1);
        assertFalse(entry.getMatched());
    }

    @Test
    public void cachedMatchOfAnEntryRankedBelowTheLimitIsDropped() {
        FilterSettings entry = entry("dj", "Dow Jones");
        entry.setRank(5);
        Map<String, Boolean> cache = new HashMap<>();
        cache.put("dj", Boolean.TRUE);
        // Rank 5 exceeds limit 3, so the cached TRUE is discarded and removed from the map, and
        // the query x misses the hint.
        entry.updateMatchCached("x", cache, 3);
        assertFalse(entry.getMatched());
        assertFalse(cache.containsKey("dj"));

        cache.put("dj", Boolean.TRUE);
        // Limit 5 equals the rank, so the cached match stands: a rank counts as long as it is not
        // above the limit.
        entry.updateMatchCached("x", cache, 5);
        assertTrue(entry.getMatched());
    }
}
