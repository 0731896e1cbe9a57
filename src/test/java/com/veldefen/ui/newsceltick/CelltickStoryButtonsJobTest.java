/*
 * Reaches a Research story through firstStory, which taps the first row of the Celltick list's
 * first tab and returns the intent that starts the story. The test builds the story screen from
 * that same intent twice, so both screens show one headline. The first screen uses the session's
 * rights as signed in: the button bar shows, but without the two buttons. Then
 * "com.veldefen.alert" is appended to the session's instrument list, and the second screen, built
 * only after that change, must offer both buttons. Each button is expected to start its own
 * screen.
 */
package com.veldefen.ui.newsceltick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertActivity;
import com.veldefen.ui.quotelist.QuoteListFullQuoteActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.BaseTradingSession;
import unnamed.NewsTabsFragment;
import unnamed.ViewIds;

/**
 * Signed in, a Research headline opens its story with the headline's instrument. The story's "Full quote" and "Set
 * alert" buttons sit behind the alert feature (com.veldefen.alert), which this app's feature list does not hold:
 * without it they are hidden; with it (granted by the test) they open the instrument's full quote and a new alert.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CelltickStoryButtonsJobTest {

    @Test
    public void storyButtonsOpenTheFullQuoteAndANewAlert() throws Exception {
        SignedInApp.demoUser();
        Intent toStory = firstStory();
        CelltickNewsStoryActivity story = Robolectric.buildActivity(CelltickNewsStoryActivity.class, toStory).setup().visible().get();
        View root = story.getWindow().getDecorView();
        // The match is by substring against every text collected under the decor view, so the
        // phrase can sit anywhere in the story.
        assertTrue(SignedInApp.waitFor(() -> SignedInApp.texts(root).stream().anyMatch(t -> t.contains("opened the day at")), 10000));
        // the button bar shows once the story holds its instrument
        assertTrue(SignedInApp.waitFor(() -> story.findViewById(ViewIds.y0).isShown(), 20000));
        // The bar is already shown here, so a null find means the buttons are left out while the
        // feature is not granted.
        assertNull("no buttons without the alert feature", SignedInApp.find(root, "Full quote"));
        assertNull(SignedInApp.find(root, "Set alert"));

        BaseTradingSession session = ((AbstractBaseApplication) RuntimeEnvironment.getApplication()).getCurrentSession();
        // The session's list is copied into a new ArrayList, the feature name is added to the
        // copy, and the copy is set back on the session.
        List<Object> rights = new ArrayList<Object>(session.getInstruments());
        rights.add("com.veldefen.alert");
        session.setInstruments(rights);
        CelltickNewsStoryActivity granted = Robolectric.buildActivity(CelltickNewsStoryActivity.class, toStory).setup().visible().get();
        View bar = granted.getWindow().getDecorView();
        // Only "Set alert" is waited for; "Full quote" is then found at once and clicked, so both
        // must be present by this point.
        assertTrue(SignedInApp.texts(bar).toString(), SignedInApp.waitFor(() -> SignedInApp.find(bar, "Set alert") != null, 20000));
        SignedInApp.find(bar, "Full quote").performClick();
        // getNextStartedActivity removes the intent it returns, so the next assertion sees the
        // alert screen and not the full quote again.
        assertEquals(QuoteListFullQuoteActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
        SignedInApp.find(bar, "Set alert").performClick();
        assertEquals(AlertActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    /** The story screen that the Research list's first headline, tapped, opens. */
    private static Intent firstStory() throws Exception {
        CeltickNewsListActivity news = Robolectric.buildActivity(CeltickNewsListActivity.class).setup().visible().get();
        // Item 0 of the tabs adapter is the first source's list fragment, and its view holds the
        // RecyclerView of headlines.
        NewsListFragment list = (NewsListFragment) ((NewsTabsFragment) news.getSupportFragmentManager().findFragmentByTag("NewsTabs")).adapter.getItem(0);
        RecyclerView rows = list.getView().findViewById(ViewIds.celltickList);
        assertTrue(SignedInApp.waitFor(() -> rows.getChildCount() > 0, 20000));
        rows.getChildAt(0).performClick();
        Application app = news.getApplication();
        // The story start may be recorded on the activity's shadow or on the application's,
        // depending on which context starts it. Both are polled here and then read in that same
        // order.
        assertTrue(SignedInApp.waitFor(() -> shadowOf(news).peekNextStartedActivity() != null || shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(news).getNextStartedActivity();
        next = next != null ? next : shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CelltickNewsStoryActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
