package com.veldefen.ui.news;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.splash.SplashScreenActivity;
import com.veldefen.ui.AbstractBaseApplication;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.NewsItem;
import unnamed.NewsListFragment;
import stubs.server.LocalServers;
import unnamed.ViewIds;

/** Signed in, the news screen lists the headlines of the configured provider that the streaming server sends. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsListJobTest {

    @Test
    public void newsListShowsServerHeadlines() throws Exception {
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
        assertTrue("headlines listed", list.getAdapter().getCount() >= 5);
        NewsItem first = (NewsItem) list.getAdapter().getItem(0);
        assertTrue(first.toString(), first.getKey().matches(".+ (rises|falls) [0-9.]+% to [0-9.]+"));
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
