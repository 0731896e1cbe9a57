/*
 * Builds an adapter from a context and an empty map, then gives it one account from each of two
 * providers that differ only in their second constructor argument and name. It checks that the
 * accounts land in two groups, each headed by the title that matches its account's live flag.
 */
package com.veldefen.ui.trading.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The accounts screen's list: each account sits under the header of its kind, "Demo accounts" or "Live accounts". */
@RunWith(RobolectricTestRunner.class)
public class TradingAccountListAdapterTest {

    @Test
    public void demoAndLiveAccountsSitUnderTheirHeaders() {
        Context context = RuntimeEnvironment.getApplication();
        TradingProvider demo = new TradingProvider(TradingProvider.Source.DEFAULT, 0, "mt4local", "MT4", "MT4", null, "MT4 Demo");
        TradingProvider live = new TradingProvider(TradingProvider.Source.DEFAULT, 1, "mt4local", "MT4", "MT4", null, "MT4 Live");
        // Every collaborator after the map is null, so setAccounts and the group and child reads
        // below run without them.
        TradingAccountListAdapter adapter = new TradingAccountListAdapter(context, new HashMap(), null, null, null, null, null, null);

        adapter.setAccounts(Arrays.asList(new VeldeFenTradingAccount(demo, "70001", "demo"),
                new VeldeFenTradingAccount(live, "80001", "live")));

        assertEquals(2, adapter.getGroupCount());
        // The expected header is taken from the first child's isLiveAccount, so the test holds in
        // either group order. For example, if group 0 holds 80001, group 0 must read "Live
        // accounts".
        for (int group = 0; group < 2; group++) {
            VeldeFenTradingAccount account = (VeldeFenTradingAccount) adapter.getChild(group, 0);
            assertEquals(account.isLiveAccount() ? "Live accounts" : "Demo accounts", adapter.getGroup(group));
            assertEquals(account.isLiveAccount() ? "80001" : "70001", account.getTradingUsername());
        }
    }
}
