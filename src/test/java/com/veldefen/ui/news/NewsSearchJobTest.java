/*
 * Runs the search flow across three screens in one test. The search screen turns the typed query
 * into an ACTION_SEARCH intent, which Robolectric only records, so the test feeds that intent by
 * hand to a freshly built news list. A second search screen is then built to read the recent
 * searches. The onScreen helper backs each visibility check with a laid-out height and a window
 * position that fits inside the root view.
 */
package com.veldefen.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.NewsListFragment;
import unnamed.ViewIds;

/**
 * Signed in, a query typed in the news search screen's field lists the headlines whose text holds it; the screen then
 * lists the query under the recent searches.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsSearchJobTest {

    @Test
    public void searchListsTheMatchingHeadlines() throws Exception {
        SignedInApp.demoUser();
        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class).setup().visible().get();
        EditText input = search.findViewById(ViewIds.yc);
        assertTrue("the search field shows", onScreen(input));
        input.setText("gold");
        // IME_ACTION_SEARCH stands in for the keyboard's search key; the intent it starts is held
        // by the shadow and read back below.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(search).getNextStartedActivity();
        // If no activity was started, results is null and getAction throws, so the test errors
        // instead of failing this assertion.
        assertEquals(Intent.ACTION_SEARCH, results.getAction());

        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, results).setup().visible().get();
        ListView rows = ((NewsListFragment) list.getSupportFragmentManager().findFragmentByTag("NewsList")).newsListView;
        // until the answer comes, the list shows the global news it holds (disabled)
        SignedInApp.waitFor(() -> rows.isEnabled(), 20000);
        // The helper from the providers test scrolls the list page by page, so headlines below the
        // first screen are checked too.
        List<String> titles = NewsProvidersJobTest.titles(rows);
        // The emptiness check matters because allMatch is true on an empty stream; without it a
        // list with no rows would pass.
        assertTrue(titles.toString(), !titles.isEmpty() && titles.stream().allMatch(t -> t.startsWith("Gold / US Dollar ")));

        // This screen is built after "gold" was searched, unlike the first one, so its recent list
        // can hold the query.
        NewsSearchActivity again = Robolectric.buildActivity(NewsSearchActivity.class).setup().visible().get();
        ListView recent = again.findViewById(ViewIds.V7);
        View row = SignedInApp.find(recent, "gold");
        assertTrue("the field and the recent search show", onScreen(again.findViewById(ViewIds.yc)) && row != null && onScreen(row));
        assertTrue(SignedInApp.texts(recent).toString(), SignedInApp.find(recent, "Recent searches") != null && SignedInApp.find(recent, "Clear") != null);
    }

    /** Shown, with a height, and inside the window. */
    static boolean onScreen(View v) {
        int[] at = new int[2];
        // getLocationInWindow fills at with x and then y; only y is checked, so a view shifted
        // sideways still counts.
        v.getLocationInWindow(at);
        // For example, a view 48 high at y 1900 in a root 1920 high fails, because 1900 + 48 =
        // 1948 is more than 1920.
        return v.isShown() && v.getHeight() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= v.getRootView().getHeight();
    }
}
