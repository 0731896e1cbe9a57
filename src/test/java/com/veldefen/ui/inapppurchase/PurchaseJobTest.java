/*
 * Signs in, opens the purchase screen and opens its category selector, which should list three
 * categories. Picking the row that reads "Analyses" must put that name in the screen's category
 * header. Reopening the selector and picking row 0 must open the feature panel for "Premium" with
 * a "Subscribe" button. Each click is followed by idling the main looper, so the list and panel
 * the click posts exist before they are read.
 */
package com.veldefen.ui.inapppurchase;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import java.time.Duration;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ViewIds;

/**
 * Signed in, the purchase screen lists the categories of the served config's purchase items; picking one shows it,
 * and a one-feature category opens that feature's subscription panel.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseJobTest {

    @Test
    public void purchaseScreenListsTheConfiguredCategories() throws Exception {
        SignedInApp.signIn();

        NewVeldefenPurchaseActivity screen = Robolectric.buildActivity(NewVeldefenPurchaseActivity.class).setup().get();
        screen.findViewById(ViewIds.categorySelector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(ViewIds.listView);
        assertEquals("the served categories are offered", 3, list.getAdapter().getCount());
        // Builds the row directly from the adapter with no view to reuse, and the test clicks that
        // row's container rather than performing a list item click.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Analyses", ((TextView) row.findViewById(ViewIds.itemName)).getText().toString());

        row.findViewById(ViewIds.itemContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Analyses", screen.tvCatName.getText().toString());

        // the premium category has one feature: its products panel opens, to subscribe (nothing is bought here)
        screen.findViewById(ViewIds.categorySelector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.itemContainer).performClick();
        // Advances the main looper's clock by two seconds, so posts delayed up to that long run
        // before the panel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Premium", ((TextView) screen.findViewById(ViewIds.tvFeatureName)).getText().toString());
        assertEquals("Subscribe", ((TextView) screen.findViewById(ViewIds.subscribeButton)).getText().toString());
    }
}
