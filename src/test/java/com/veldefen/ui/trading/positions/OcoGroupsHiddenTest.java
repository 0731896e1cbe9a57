package com.veldefen.ui.trading.positions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.trading.OrderEntryJobTest;
import java.time.Duration;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.OrderListFragment;

/** The MT4 back-end has no OCO groups (its settings carry no OCO settings): the orders page of the positions screen
 * keeps its "OCO groups" choice (the way to OcoGroupActivity) hidden, also after the list refreshes. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class OcoGroupsHiddenTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void mt4AccountOffersNoOcoGroups() throws Exception {
        OrderEntryJobTest.openDemoAccount();
        TradingPositionsActivity screen = Robolectric.buildActivity(TradingPositionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Fragment tabs : screen.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                if (page instanceof OrderListFragment) {
                    ((OrderListFragment) page).refreshByFilter();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the radio button OrderListFragment gives id 97
        View ocoGroups = screen.getWindow().getDecorView().findViewById(97);
        assertNotNull(ocoGroups);
        assertEquals(View.GONE, ocoGroups.getVisibility());
    }
}
