/*
 * Signs in, opens the details screen for account 70001 of provider mt4local_0, and lets queued
 * main-thread work run. It then reads the tab strip's titles in order and requires exactly the
 * overview, settings and trading-log titles.
 */
package com.veldefen.ui.trading.account;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.ViewIds;

/** Signed in, an account's details screen shows its overview, settings and trading-log pages under their tabs. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class AccountDetailsScreenTest {

    static {
        // the login screen waits for the user: no need to wait for it to start something by itself
        System.setProperty("start.wait", "2");
    }

    @Test
    public void showsOverviewSettingsAndTradingLogTabs() throws Exception {
        SignedInApp.signIn();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountDetailsActivity.class)
                .putExtra("account_trading_user_name", "70001").putExtra("account_trading_provider_id", "mt4local_0");
        // setup() takes the activity through create, start and resume in one call, so its views
        // exist before the looper is idled.
        AccountDetailsActivity details = Robolectric.buildActivity(AccountDetailsActivity.class, intent).setup().get();
        // Advances the paused main looper by two seconds, running anything posted or delayed
        // within that time before the tabs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TabLayout tabs = (TabLayout) details.findViewById(ViewIds.tabLayout);
        assertNotNull(tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab with null text into "null", so such a tab fails the
            // comparison below instead of throwing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // List equality compares element by element, so a missing, extra or reordered tab fails.
        assertEquals(Arrays.asList("Account details", "Account settings", "Trading log"), titles);
    }
}
