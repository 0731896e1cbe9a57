/*
 * Checks, under Robolectric with the user signed in, that the two-row news view files one request
 * with the session's alert manager when refreshed and withdraws it once its views are bound. The
 * test builds a bare activity whose content holds a list and an empty-text view under fixed ids.
 * It seeds the first configured news group and the session's symbol book with one chosen source.
 * It then counts the entries in the manager's request map three times: before refresh, after
 * refresh, and after bindViews.
 */
package com.veldefen.ui.newsceltick;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AppEnvironment2;
import unnamed.BaseTradingSession;
import unnamed.NewsSourceGroup;
import unnamed.ViewIds;

/** Signed in, the tab screen's news rows stop their requests when they are hidden. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CeltickTwoRowsViewTest {

    @Test
    public void hidingTheRowsCancelsTheRequestsThatRefreshStarted() throws Exception {
        SignedInApp.signIn();
        // The session is read after signIn so that the rows and the request counts below all use
        // the signed-in session.
        BaseTradingSession session = ((AbstractBaseApplication) RuntimeEnvironment.getApplication()).getCurrentSession();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setId(ViewIds.celtickList);
        content.addView(list);
        TextView empty = new TextView(activity);
        empty.setId(ViewIds.emptyText);
        content.addView(empty);
        // Both views sit in the activity's content under the ids ViewIds names before the rows are
        // constructed.
        activity.setContentView(content);
        // the configured news source, shown in the rows with one of its sources chosen
        NewsSourceGroup source = (NewsSourceGroup) AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getGroups().get(0);
        source.setDirty(true);
        CelltickEditSource chosen = new CelltickEditSource(1, CelltickEditSource.Type.SOURCE);
        chosen.name = "Local news";
        Map lookup = new HashMap();
        lookup.put("Local", Arrays.asList(chosen));
        // The symbol book looked up by the group's title gets a lookup that maps "Local" to the
        // single chosen source, and the same source as its only item.
        session.getSymbolBook(source.getTitle()).setLookup(lookup).setItems(Arrays.asList(chosen));
        // A baseline rather than zero, because entries may already be in the map after sign-in;
        // both asserts compare against it.
        int before = session.getAlertManager().requestsById.size();

        CeltickTwoRowsView rows = new CeltickTwoRowsView(activity, session);
        rows.refresh();
        // refresh must add exactly one entry: with a baseline of 2, the map must hold 3.
        assertEquals(before + 1, session.getAlertManager().requestsById.size());
        rows.bindViews();

        // After bindViews the count is back to the baseline, so the entry that refresh added has
        // been removed.
        assertEquals(before, session.getAlertManager().requestsById.size());
    }
}
