/*
 * Holds two separate story tests. The first waits for the list to fill, then taps the first
 * headline and polls the recorded started activities until one aims at CelltickNewsStoryActivity.
 * It then compares that intent's story text with the tapped headline's key, so the list item and
 * the story must describe the same headline. The second builds the story screen straight from an
 * intent with push-style extras and only checks that the headline is shown.
 */
package com.veldefen.ui.news;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import com.veldefen.ui.newsceltick.CelltickNewsStoryActivity;
import unnamed.NewsItem;
import unnamed.NewsListFragment;

/** Signed in, tapping a headline opens its story, which the streaming server sends for that headline. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsStoryJobTest {

    @Test
    public void tappedHeadlineShowsServerStory() throws Exception {
        SignedInApp.signIn();

        FragmentActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        NewsListView list = ((NewsListFragment) news.getSupportFragmentManager().findFragmentByTag("NewsList")).newsListView;
        // getItem(0) below needs at least one row, so the adapter is waited on until it has one.
        SignedInApp.waitFor(() -> list.getAdapter().getCount() != 0, 20000);
        NewsItem first = (NewsItem) list.getAdapter().getItem(0);
        // A null view with position 0 fires the list's item-click handling for the first row
        // without reading a laid-out child.
        list.performItemClick(null, 0, 0);
        // the story is asked of the streaming server; its answer opens the story screen with the text
        Intent toStory = null;
        // Polls for up to 20 seconds, settling 100 ms per pass; each pass drains the activities
        // started so far until the story one turns up.
        for (long end = System.currentTimeMillis() + 20000; toStory == null && System.currentTimeMillis() < end; ) {
            SignedInApp.settle(100);
            // The inner loop stops as soon as toStory is set, so any intents recorded after the
            // story intent stay queued.
            for (Intent i = shadowOf(news).getNextStartedActivity(); i != null && toStory == null; i = shadowOf(news).getNextStartedActivity()) {
                toStory = CelltickNewsStoryActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
        }
        assertNotNull("story screen started", toStory);
        String text = toStory.getStringExtra("news_cache_story_text");
        // The text must start with the headline's key followed by ". ", so a story that has the
        // market phrase but belongs to another headline still fails.
        assertTrue(text, text.startsWith(first.getKey() + ". ") && text.contains("opened the day at"));
    }

    /** A news alert tapped in the alert center opens the story screen with its headline and its configured source. */
    @Test
    public void storyFromAlertCenterShowsHeadline() throws Exception {
        SignedInApp.signIn();
        // sourceDescr joins a source and its kind with "|", and the timestamp goes in as the
        // current millis in decimal text, not as a long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CelltickNewsStoryActivity.class)
                .putExtra("sourceDescr", "Local|NEWS").putExtra("story", "EURUSD opens higher")
                .putExtra("timestamp", String.valueOf(System.currentTimeMillis())).putExtra("com.veldefen.alert.extra_from_push", true);
        CelltickNewsStoryActivity story = Robolectric.buildActivity(CelltickNewsStoryActivity.class, intent).setup().visible().get();
        // contains on the collected texts needs an exact entry, so the headline must be one whole
        // text and not part of a longer one.
        assertTrue(SignedInApp.texts(story.getWindow().getDecorView()).contains("EURUSD opens higher"));
    }
}
