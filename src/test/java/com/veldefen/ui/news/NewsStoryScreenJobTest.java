/*
 * Opens a story the way the list's single-pane host does. The first headline is handed to
 * onFragmentChanged, the recorded intent is checked to aim at NewsStoryActivity, and that same
 * intent builds the story screen. The shown helper reads the HTML last passed to the web view's
 * loadDataWithBaseURL. This lets the checks see the rendered page, and it gives an empty string
 * until any page is loaded.
 */
package com.veldefen.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import androidx.fragment.app.FragmentActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;
import unnamed.NewsItem;
import unnamed.NewsListFragment;
import unnamed.ViewIds;

/**
 * Signed in, a headline chosen in the news list opens the story screen (NewsStoryActivity, through
 * AppNavigation.openNewsStory), which shows the story that the streaming server tells and its provider's copyright.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsStoryScreenJobTest {

    @Test
    public void storyScreenShowsTheStoryAndCopyright() throws Exception {
        SignedInApp.demoUser();
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().visible().get();
        NewsListFragment list = (NewsListFragment) news.getSupportFragmentManager().findFragmentByTag("NewsList");
        assertTrue(SignedInApp.waitFor(() -> list.newsListView.getAdapter().getCount() > 1, 20000));
        NewsItem headline = (NewsItem) list.newsListView.getAdapter().getItem(0);
        // Calling the host directly skips the tap; the activity it starts is only recorded and is
        // read back below.
        news.onFragmentChanged(headline, list); // the list's host, single pane: the story screen
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsStoryActivity.class.getName(), opened.getComponent().getClassName());

        FragmentActivity story = Robolectric.buildActivity(NewsStoryActivity.class, opened).setup().visible().get();
        WebView page = story.findViewById(ViewIds.webView);
        // The story arrives after the screen is built, so the page is polled; until the first load
        // shown returns "" and the wait keeps trying.
        assertTrue(SignedInApp.waitFor(() -> shown(page).contains("opened the day at"), 20000));
        assertTrue(shown(page), shown(page).contains(headline.getKey()) && shown(page).contains("Local news: prices of the VeldeFen local servers"));
    }

    static String shown(WebView page) {
        // This is null before any load; only the latest call is kept, so a page loaded earlier is
        // replaced once the story is loaded.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(page).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }
}
