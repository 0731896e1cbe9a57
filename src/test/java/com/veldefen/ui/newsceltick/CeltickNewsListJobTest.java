package com.veldefen.ui.newsceltick;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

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
import unnamed.NewsTabsFragment;
import unnamed.ViewIds;

/** Signed in, the Celltick news screen shows a tab per configured news source, listing the streaming server's headlines. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CeltickNewsListJobTest {

    @Test
    public void newsTabListsServerHeadlines() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        if (LocalServers.current() == null) {
            LocalServers.start(0);
        }
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toLogin = null;
        for (long end = System.currentTimeMillis() + 60000; toLogin == null && System.currentTimeMillis() < end; ) {
            settle(100);
            toLogin = shadowOf(splash).getNextStartedActivity();
            toLogin = toLogin != null ? toLogin : shadowOf(app).getNextStartedActivity();
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        for (long end = System.currentTimeMillis() + 60000; app.getCurrentSession() == null && System.currentTimeMillis() < end; ) {
            settle(100);
        }

        FragmentActivity news = Robolectric.buildActivity(CeltickNewsListActivity.class).setup().get();
        NewsTabsFragment tabs = (NewsTabsFragment) news.getSupportFragmentManager().findFragmentByTag("NewsTabs");
        assertTrue("a tab per source", tabs.adapter.getCount() >= 1);
        NewsListFragment list = (NewsListFragment) tabs.adapter.getItem(0);
        for (long end = System.currentTimeMillis() + 20000; (list.adapter == null || list.adapter.getItemCount() == 0) && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        assertTrue("headlines listed", list.adapter.getItemCount() >= 5);
        CeltickListItemData first = (CeltickListItemData) list.adapter.getItem(0);
        assertTrue(first.getKey(), first.getKey().matches(".+ (rises|falls) [0-9.]+% to [0-9.]+") && "Local|NEWS".equals(first.getSource()));
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
