package com.veldefen.ui.news;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.NewsItem;
import unnamed.NewsListFragment;

/** Signed in, the news screen lists the headlines of the configured provider that the streaming server sends. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsListJobTest {

    @Test
    public void newsListShowsServerHeadlines() throws Exception {
        SignedInApp.signIn();

        FragmentActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        NewsListView list = ((NewsListFragment) news.getSupportFragmentManager().findFragmentByTag("NewsList")).newsListView;
        SignedInApp.waitFor(() -> list.getAdapter().getCount() != 0, 20000);
        assertTrue("headlines listed", list.getAdapter().getCount() >= 5);
        NewsItem first = (NewsItem) list.getAdapter().getItem(0);
        assertTrue(first.toString(), first.getKey().matches(".+ (rises|falls) [0-9.]+% to [0-9.]+"));
    }
}
