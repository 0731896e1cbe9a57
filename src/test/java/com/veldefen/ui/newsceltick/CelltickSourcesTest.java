/*
 * Holds three independent checks of Celltick source loading. The first passes two source groups to
 * distributeSources and reads each group's list back from the report's lookup. The second runs a
 * MinimizedStateTask on the test thread and checks that it gives up. The signed-in one uses
 * reflection to swap the session's alertManager for a router whose symbol table records each
 * request's subtitle, then asks for one provider's sources and counts what was recorded.
 */
package com.veldefen.ui.newsceltick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.BaseTradingSession;
import unnamed.NewsRequestManager;
import unnamed.NewsSourceGroup;
import unnamed.OrderRecord;
import unnamed.RequestOptions;
import unnamed.RequestRouter;
import unnamed.SourceGroup;
import unnamed.SourcesBySource;
import unnamed.SymbolTable;
import unnamed.TradeReport;

/** The Celltick source lists: each provider's own sources, the shared source request, and a tree load whose view is gone. */
@RunWith(RobolectricTestRunner.class)
public class CelltickSourcesTest {

    @Test
    public void eachProviderGetsOnlyItsOwnSources() {
        // sourceSets is static, so it is swapped for an empty map and restored in finally; later
        // tests in the same run get it back even when an assertion fails.
        Map saved = CelltickSourceLoader.sourceSets;
        CelltickSourceLoader.sourceSets = new HashMap();
        try {
            // Group A holds one "en" entry and group B one "de" entry. Each must end with exactly
            // one list entry under its own key, so handing A both entries fails with size 2.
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
        // The task gets an empty source array and null arguments, and doInBackground is called
        // directly on the test thread. Its result and cancelled flag can therefore be read at
        // once, without an executor.
        SourceTreeFragment.MinimizedStateTask task = fragment.new MinimizedStateTask(new CelltickEditSource[0], null, null, null, null, new HashMap<>());
        // Both checks are needed: a null result alone would not show that the task marked itself
        // cancelled.
        assertNull(task.doInBackground());
        assertTrue(task.isCancelled());
    }

    @Test
    @Category(SignedIn.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedSourceRequestAsksTheLanguagesOfEveryProvider() throws Exception {
        SignedInApp.signIn();
        BaseTradingSession session = ((AbstractBaseApplication) RuntimeEnvironment.getApplication()).getCurrentSession();
        final List<String> sent = new ArrayList<>();
        // Reflection replaces the session's alertManager with a router over a recording symbol
        // table, so each record passed to lookupId is captured by the test.
        Field router = BaseTradingSession.class.getField("alertManager");
        router.setAccessible(true);
        router.set(session, new RequestRouter(new NewsRequestManager(new SymbolTable() {
            public int idOf(String symbol) { return 0; }
            // Records the subtitle and returns the running count, which gives each request a
            // distinct id: 1 for the first, 2 for the second.
            public int lookupId(OrderRecord record) { sent.add(record.getSubtitle()); return sent.size(); }
            public int putId(String name, int id) { return id; }
            public void removeIds(int[] ids) { }
            public void removeId(int id) { }
        })));
        NewsSourceGroup config = new NewsSourceGroup();
        config.setTitle("Research");
        config.visible = true;
        // There are two series with different languages; the expected count of two follows from
        // one recorded request per series.
        config.addSeries(new RequestOptions().setLabel("A").setFieldsA(new String[]{"en"}));
        config.addSeries(new RequestOptions().setLabel("B").setFieldsA(new String[]{"de"}));

        new CelltickSourceLoader(session, RuntimeEnvironment.getApplication(), Arrays.asList(config)).requestSource(null, config);

        assertEquals(2, sent.size());
        // The language must appear in double quotes, so a subtitle holding "en" only as part of
        // another word does not match.
        assertTrue(sent.get(0), sent.get(0).contains("\"en\""));
    }
}
