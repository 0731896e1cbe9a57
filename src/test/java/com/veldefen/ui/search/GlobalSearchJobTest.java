package com.veldefen.ui.search;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.splash.SplashScreenActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.LocalServers;
import unnamed.ViewIds;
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
        if (LocalServers.current() == null) {
            LocalServers.start(0);
        }
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toLogin = null;
        for (long end = System.currentTimeMillis() + 60000; toLogin == null && System.currentTimeMillis() < end; ) {
            settle(100);
            toLogin = shadowOf(splash).getNextStartedActivity();
            if (toLogin == null) {
                toLogin = shadowOf(app).getNextStartedActivity();
            }
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        for (long end = System.currentTimeMillis() + 60000; app.getCurrentSession() == null && System.currentTimeMillis() < end; ) {
            settle(100);
        }

        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class).setup().visible().get();
        String listed = search(screen);
        assertTrue("listed: " + listed, listed.contains("AAPL"));
        assertTrue("listed: " + listed, !listed.contains("EURUSD"));
        TextView empty = screen.findViewById(ViewIds.emptyText);
        assertTrue("the results show", screen.searchFragment.resultList.isShown());
        assertFalse("no \"No results\" under them", empty.isShown());
        ((EditText) screen.findViewById(ViewIds.searchInput)).setText("zzzz");
        for (long end = System.currentTimeMillis() + 20000; !empty.isShown() && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        assertTrue("a query matching nothing shows the empty text", empty.isShown());
        assertEquals("No results", empty.getText().toString());

        // adding to a quote list: the quote list screen's search intent (AbstractQuoteListActivity.openSearchToAdd)
        Intent toAdd = new Intent(app, GlobalSearchActivity.class).putExtra("WORKSPACE_NAME", "FX")
                .putExtra("can.search.in.workspace", true).putExtra("com.veldefen.extra_is_search_to_add_instrument", true);
        GlobalSearchActivity adding = Robolectric.buildActivity(GlobalSearchActivity.class, toAdd).setup().get();
        assertTrue(adding.searchFragment instanceof WorkspaceTabRules);
        listed = search(adding);
        assertTrue("listed to add: " + listed, listed.contains("AAPL"));
    }

    private static String search(GlobalSearchActivity search) throws InterruptedException {
        ((EditText) search.findViewById(ViewIds.searchInput)).setText("apple");
        String listed = "";
        for (long end = System.currentTimeMillis() + 20000; !listed.contains("AAPL") && System.currentTimeMillis() < end; ) {
            settle(100);
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < search.searchFragment.adapter.getCount(); i++) {
                rows.append(describe(search.searchFragment.adapter.getItem(i))).append('\n');
            }
            listed = rows.toString();
        }
        return listed;
    }

    private static String describe(Object row) {
        if (row instanceof unnamed.Instrument7) {
            return ((unnamed.Instrument7) row).symbol + " " + row;
        }
        return String.valueOf(row);
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
