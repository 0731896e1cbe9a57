/*
 * Drives the search screen under Robolectric after a real sign-in, reading what its fragment's
 * adapter lists rather than the drawn rows. The search helper types a query, then keeps settling
 * the app and rebuilding a text listing of every adapter row until the expected symbol appears or
 * time runs out. The same helper checks the screen in its add-to-list mode, and a second test
 * feeds the adapter a hand-built group to check what a click on its first row does to the row
 * count.
 */
package com.veldefen.ui.search;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.veldefen.ui.AbstractBaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import unnamed.ViewIds;
import unnamed.WorkspaceEntry;
import unnamed.WorkspaceItemGroup;
import unnamed.WorkspaceTabRules;

/**
 * Signed in, typing a query on the search screen lists the server's instruments whose symbol or name match, with no
 * "No results" under them; a query that matches nothing shows "No results".
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlobalSearchJobTest {

    @Test
    public void typingAQueryListsTheMatchingInstrument() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        // Signing in comes first because the screens read the current session, and the hand-built
        // instrument below takes its global state.
        SignedInApp.signIn();

        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class).setup().visible().get();
        String listed = search(screen);
        assertTrue("listed: " + listed, listed.contains("AAPL"));
        assertTrue("listed: " + listed, !listed.contains("EURUSD"));
        TextView empty = screen.findViewById(ViewIds.emptyText);
        assertTrue("the results show", screen.searchFragment.resultList.isShown());
        assertFalse("no \"No results\" under them", empty.isShown());
        ((EditText) screen.findViewById(ViewIds.searchInput)).setText("zzzz");
        // Waits up to 20 seconds for the empty text to show, since the change of query is not
        // answered at once.
        SignedInApp.waitFor(() -> empty.isShown(), 20000);
        assertTrue("a query matching nothing shows the empty text", empty.isShown());
        assertEquals("No results", empty.getText().toString());

        // adding to a quote list: the quote list screen's search intent (AbstractQuoteListActivity.openSearchToAdd)
        Intent toAdd = new Intent(app, GlobalSearchActivity.class).putExtra("WORKSPACE_NAME", "FX")
                .putExtra("can.search.in.workspace", true).putExtra("com.veldefen.extra_is_search_to_add_instrument", true);
        // This screen is only set up, not made visible, because search reads the adapter's rows,
        // not what is drawn.
        GlobalSearchActivity adding = Robolectric.buildActivity(GlobalSearchActivity.class, toAdd).setup().get();
        assertTrue(adding.searchFragment instanceof WorkspaceTabRules);
        listed = search(adding);
        assertTrue("listed to add: " + listed, listed.contains("AAPL"));
    }

    @Test
    public void clickingAResultsHeaderLeavesTheResults() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        SignedInApp.signIn();

        // the plain search screen (GlobalSearchFragment) and the alert's (AlertSearchFragment)
        for (String extra : new String[] {"plain", "com.veldefen.extra_is_search_from_alert"}) {
            GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class,
                    new Intent(app, GlobalSearchActivity.class).putExtra(extra, true)).setup().visible().get();
            WorkspaceItemGroup group = new WorkspaceItemGroup("Search results", "Instruments");
            group.addItem(new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState()), 0, true);
            // The group's paged items for the text EUR go straight into the adapter, so no server
            // query is involved.
            screen.searchFragment.adapter.setResults(group.getPagedItems("EUR"));
            int rows = screen.searchFragment.adapter.getCount();
            assertTrue(extra, screen.searchFragment.adapter.getItem(0) instanceof WorkspaceEntry);

            screen.searchFragment.onItemClick(screen.searchFragment.resultList, null, 0, 0);
            // Both screens must keep the same row count after the click, and the extra's name in
            // each message tells which pass failed.
            assertEquals(extra, rows, screen.searchFragment.adapter.getCount());
        }
    }

    private static String search(GlobalSearchActivity search) throws InterruptedException {
        ((EditText) search.findViewById(ViewIds.searchInput)).setText("apple");
        String listed = "";
        // The loop stops once the listing mentions AAPL or after 20 seconds. If time runs out, the
        // last listing is returned as it is, so the caller's assertion message shows what was
        // there.
        for (long end = System.currentTimeMillis() + 20000; !listed.contains("AAPL") && System.currentTimeMillis() < end; ) {
            SignedInApp.settle(100);
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < search.searchFragment.adapter.getCount(); i++) {
                rows.append(describe(search.searchFragment.adapter.getItem(i))).append('\n');
            }
            listed = rows.toString();
        }
        return listed;
    }

    private static String describe(Object row) {
        // Search results get their symbol field put in front, so a match on the symbol works
        // whatever the row's own text shows. Any other row, null included, becomes its
        // String.valueOf text.
        if (row instanceof unnamed.InstrumentSearchResult) {
            return ((unnamed.InstrumentSearchResult) row).symbol + " " + row;
        }
        return String.valueOf(row);
    }
}
