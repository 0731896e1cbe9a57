package com.veldefen.ui.newsceltick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.NewsSourceGroup;
import unnamed.SourceGroup;
import unnamed.SourcesBySource;
import unnamed.TradeReport;

/** The Celltick source lists: each provider's own sources, and a tree load whose view is gone. */
@RunWith(RobolectricTestRunner.class)
public class CelltickSourcesTest {

    @Test
    public void eachProviderGetsOnlyItsOwnSources() {
        Map saved = CelltickSourceLoader.sourceSets;
        CelltickSourceLoader.sourceSets = new HashMap();
        try {
            List items = Arrays.asList(new SourceGroup("A", Arrays.asList(new SourcesBySource("en", new ArrayList<>())), null),
                    new SourceGroup("B", Arrays.asList(new SourcesBySource("de", new ArrayList<>())), null));
            TradeReport report = new TradeReport();
            CelltickSourceLoader.distributeSources(items, report, true, null);
            assertEquals(1, ((List) report.getLookup().get("A")).size());
            assertEquals(1, ((List) report.getLookup().get("B")).size());
        } finally {
            CelltickSourceLoader.sourceSets = saved;
        }
    }

    @Test
    public void aLoadWhoseTreeViewIsGoneIsAbandoned() {
        NewsSourceGroup provider = new NewsSourceGroup();
        provider.setTitle("Local");
        SourceTreeFragment fragment = new SourceCelltickLoader(Arrays.asList(provider));
        SourceTreeFragment.MinimizedStateTask task = fragment.new MinimizedStateTask(new CelltickEditSource[0], null, null, null, null, new HashMap<>());
        assertNull(task.doInBackground());
        assertTrue(task.isCancelled());
    }
}
