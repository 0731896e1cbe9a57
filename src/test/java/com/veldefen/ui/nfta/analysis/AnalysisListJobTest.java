package com.veldefen.ui.nfta.analysis;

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
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.nfta.AnalisisDetailActivity;
import com.veldefen.ui.splash.SplashScreenActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.LocalServers;
import unnamed.AnalysisChartFragment;
import unnamed.OrderAdapter;
import unnamed.TabbedEntryListView;
import unnamed.ViewIds;

/**
 * Signed in, the analyses screen lists the analyses the streaming server makes for the configured provider, and a
 * tapped analysis opens its detail with the story the server tells for it.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class AnalysisListJobTest {

    @Test
    public void analysisListAndDetailShowServerAnalyses() throws Exception {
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
        Intent main = null;
        for (long end = System.currentTimeMillis() + 60000; main == null && System.currentTimeMillis() < end; ) {
            settle(100);
            main = shadowOf(login).getNextStartedActivity();
            main = main != null ? main : shadowOf(app).getNextStartedActivity();
        }
        // the tab screen's quote list watches the user's analyses access, as after every sign-in
        Robolectric.buildActivity(EditableTabActivity.class, main).setup().get();
        settle(1000);

        GlobalAnalysisListActivity screen = Robolectric.buildActivity(GlobalAnalysisListActivity.class).setup().get();
        TabbedEntryListView list = screen.analysisFragment.analysisListView;
        for (long end = System.currentTimeMillis() + 30000; list.adapter.getCount() == 0 && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        assertTrue("analyses listed", list.adapter.getCount() >= 8);
        OrderAdapter first = (OrderAdapter) list.adapter.getItem(0);
        assertTrue(first.getAccountId(), first.getAccountId().matches(".+: .+ while (above|below) [0-9.]+ \\((support|resistance)\\)"));

        list.listView.performItemClick(null, 0, 0);
        Intent toDetail = null;
        for (long end = System.currentTimeMillis() + 20000; toDetail == null && System.currentTimeMillis() < end; ) {
            settle(100);
            toDetail = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("detail started", toDetail);
        FragmentActivity detail = (FragmentActivity) Robolectric.buildActivity(AnalisisDetailActivity.class, toDetail).setup().get();
        AnalysisChartFragment story = (AnalysisChartFragment) detail.getSupportFragmentManager().findFragmentByTag("Detaliile Analitice");
        for (long end = System.currentTimeMillis() + 20000; (story.analysis == null || story.story2 == null) && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        assertTrue(String.valueOf(story.story2), story.story2 != null && story.story2.startsWith(first.getAccountId() + ". Last "));
        settle(500);
        String shown = shadowOf(story.chartView2.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains(story.story2) && story.analysis.getNewsHeadline().getHeadline().equals(first.getAccountId()));
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
