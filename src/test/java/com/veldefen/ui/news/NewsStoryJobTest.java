package com.veldefen.ui.news;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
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
import com.veldefen.ui.newsceltick.CelltickNewsStoryActivity;
import unnamed.NewsItem;
import unnamed.NewsListFragment;
import unnamed.ViewIds;

/** Signed in, tapping a headline opens its story, which the streaming server sends for that headline. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsStoryJobTest {

    @Test
    public void tappedHeadlineShowsServerStory() throws Exception {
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

        FragmentActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        NewsListView list = ((NewsListFragment) news.getSupportFragmentManager().findFragmentByTag("NewsList")).newsListView;
        for (long end = System.currentTimeMillis() + 20000; list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        NewsItem first = (NewsItem) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        // the story is asked of the streaming server; its answer opens the story screen with the text
        Intent toStory = null;
        for (long end = System.currentTimeMillis() + 20000; toStory == null && System.currentTimeMillis() < end; ) {
            settle(100);
            for (Intent i = shadowOf(news).getNextStartedActivity(); i != null && toStory == null; i = shadowOf(news).getNextStartedActivity()) {
                toStory = CelltickNewsStoryActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
        }
        assertNotNull("story screen started", toStory);
        String text = toStory.getStringExtra("news_cache_story_text");
        assertTrue(text, text.startsWith(first.getKey() + ". ") && text.contains("opened the day at"));
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
