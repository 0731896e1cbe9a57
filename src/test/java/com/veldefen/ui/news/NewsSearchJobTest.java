package com.veldefen.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** Signed in, a query typed on the news search screen lists the headlines whose text holds it. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsSearchJobTest {

    @Test
    public void searchListsTheMatchingHeadlines() throws Exception {
        SignedInApp.demoUser();
        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class).setup().visible().get();
        EditText input = search.findViewById(ViewIds.yc);
        input.setText("gold");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, results.getAction());

        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, results).setup().visible().get();
        ListView rows = ((NewsListFragment) list.getSupportFragmentManager().findFragmentByTag("NewsList")).newsListView;
        // until the answer comes, the list shows the global news it holds (disabled)
        SignedInApp.waitFor(() -> rows.isEnabled(), 20000);
        List<String> titles = NewsProvidersJobTest.titles(rows);
        assertTrue(titles.toString(), !titles.isEmpty() && titles.stream().allMatch(t -> t.startsWith("Gold / US Dollar ")));
    }
}
