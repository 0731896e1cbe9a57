package com.veldefen.ui.news;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.NewsItem;
import unnamed.NewsListFragment;

/**
 * Signed in, the news screen lists the headlines of the configured providers that the streaming server sends, each
 * headline once (each provider tells of its own instruments).
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsListJobTest {

    @Test
    public void newsListShowsServerHeadlines() throws Exception {
        SignedInApp.signIn();

        FragmentActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().visible().get();
        NewsListView list = ((NewsListFragment) news.getSupportFragmentManager().findFragmentByTag("NewsList")).newsListView;
        SignedInApp.waitFor(() -> list.getAdapter().getCount() != 0, 20000);
        assertTrue("headlines listed", list.getAdapter().getCount() >= 5);
        NewsItem first = (NewsItem) list.getAdapter().getItem(0);
        assertTrue(first.toString(), first.getKey().matches(".+ (rises|falls) [0-9.]+% to [0-9.]+"));

        assertTrue("both providers' headlines", SignedInApp.waitFor(() -> NewsProvidersJobTest.titles(list).stream().anyMatch(t -> t.startsWith("DAX Index"))
                && NewsProvidersJobTest.titles(list).stream().anyMatch(t -> t.startsWith("Euro")), 20000));
        // each headline once: no two with the same text and time (two hours' headlines read the same while the
        // instrument's market is shut)
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NewsItem item = (NewsItem) list.getAdapter().getItem(i);
            titles.add(item.getKey() + " @" + item.getTime());
        }
        assertEquals(titles.toString(), new HashSet<>(titles).size(), titles.size());
    }
}
