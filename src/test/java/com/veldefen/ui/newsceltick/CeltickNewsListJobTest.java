package com.veldefen.ui.newsceltick;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import unnamed.NewsTabsFragment;
import unnamed.ViewIds;

/**
 * Signed in, the Celltick news screen shows a tab per configured news source, listing the streaming server's headlines,
 * several to a screen; back from a story, the list loaded again shows each headline once.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CeltickNewsListJobTest {

    @Test
    public void newsTabListsServerHeadlines() throws Exception {
        SignedInApp.signIn();

        ActivityController<CeltickNewsListActivity> screen = Robolectric.buildActivity(CeltickNewsListActivity.class).setup().visible();
        FragmentActivity news = screen.get();
        NewsTabsFragment tabs = (NewsTabsFragment) news.getSupportFragmentManager().findFragmentByTag("NewsTabs");
        assertTrue("a tab per source", tabs.adapter.getCount() >= 1);
        NewsListFragment list = (NewsListFragment) tabs.adapter.getItem(0);
        SignedInApp.waitFor(() -> list.adapter != null && list.adapter.getItemCount() != 0, 20000);
        assertTrue("headlines listed", list.adapter.getItemCount() >= 5);
        CeltickListItemData first = (CeltickListItemData) list.adapter.getItem(0);
        assertTrue(first.getKey(), first.getKey().matches(".+ (rises|falls) [0-9.]+% to [0-9.]+") && "Local|NEWS".equals(first.getSource()));

        View tab = SignedInApp.find(news.getWindow().getDecorView(), "Local");
        assertTrue("the source's tab shows", tab != null && tab.getHeight() > 0);
        RecyclerView rows = list.getView().findViewById(ViewIds.celltickList);
        assertTrue("rows on screen: " + rows.getChildCount(), SignedInApp.waitFor(() -> rows.getChildCount() >= 3, 5000));
        assertTrue("the publisher on a row: " + SignedInApp.texts(rows), SignedInApp.find(rows, "| Local news") != null);

        // a headline's story opened and left: the list loads again, each headline (by its story id) listed once;
        // two hours' headlines read the same while the instrument's market is shut
        rows.getChildAt(0).performClick();
        assertTrue(SignedInApp.waitFor(() -> shadowOf(news).peekNextStartedActivity() != null
                || shadowOf(news.getApplication()).peekNextStartedActivity() != null, 20000));
        screen.pause().stop().restart().start().resume();
        SignedInApp.settle(5000);
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            headlines.add(((CeltickListItemData) list.adapter.getItem(i)).getValue());
        }
        assertEquals(headlines.toString(), new ArrayList<>(new LinkedHashSet<>(headlines)), headlines);
    }
}
