package com.veldefen.ui.trading.positions;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        SignedInApp.signIn();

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
