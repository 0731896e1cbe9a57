package com.veldefen.ui.trading.positions;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.google.android.material.tabs.TabLayout;
import com.veldefen.start.AppStart;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.ViewIds;

/** Signed in, the positions screen shows its open positions, orders and history pages under their tabs. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class TradingPositionsScreenTest {

    static {
        // the login screen waits for the user: no need to wait for it to start something by itself
        System.setProperty("start.wait", "2");
    }

    @Test
    public void showsPositionsOrdersAndHistoryTabs() throws Exception {
        PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
        File pngs = Files.createTempDirectory("positions").toFile();
        Activity login = new AppStart(quiet, pngs).run(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity"), 1).get(1);
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        long deadline = System.currentTimeMillis() + 60000;
        while (shadowOf(login.getApplication()).peekNextStartedActivity() == null
                && shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        Activity positions = Robolectric.buildActivity(TradingPositionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TabLayout tabs = find(positions.findViewById(ViewIds.positionsContainer));
        assertNotNull("the positions screen has its tabs", tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(positions.getString(unnamed.StringRes.open_positions_title), String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals(positions.getString(unnamed.StringRes.history_title), String.valueOf(tabs.getTabAt(2).getText()));
    }

    private static TabLayout find(View view) {
        if (view instanceof TabLayout) {
            return (TabLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabLayout found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
