/*
 * Signs in as the demo user and opens the news list. It waits for the headline of today's EURUSD
 * price sheet, then pages through the list to find the row and click it. The click must start an
 * ACTION_VIEW intent with read permission for a FileProvider content URI. The file behind that URI
 * must be a CSV in the cache with a header and at least one data row. Today's date, formatted in
 * UTC, is shared by the expected headline and the file name.
 */
package com.veldefen.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.NewsListFragment;
import unnamed.ViewIds;

/**
 * Signed in, a headline that carries an attachment (the local server's daily price sheet) opens it: the app downloads it
 * into its shared cache and hands it to a viewer through its FileProvider.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsAttachmentJobTest {

    @Test
    public void attachedPriceSheetOpensThroughTheFileProvider() throws Exception {
        SignedInApp.demoUser();
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().visible().get();
        ListView list = ((NewsListFragment) news.getSupportFragmentManager().findFragmentByTag("NewsList")).newsListView;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        String sheet = "Euro / US Dollar prices of " + day.format(new Date());
        // Waits up to 20 seconds for the headline, using the title helper from
        // NewsProvidersJobTest.
        assertTrue("the price sheet's headline", SignedInApp.waitFor(() -> NewsProvidersJobTest.titles(list).contains(sheet), 20000));

        // Steps through the list one screenful at a time, at least one row per step, so an empty
        // screen cannot stall the loop.
        for (int first = 0; first < list.getCount(); first += Math.max(1, list.getChildCount())) {
            list.setSelection(first);
            // A condition that is never true, used only to wait 100 ms so the list can lay out the
            // rows after setSelection.
            SignedInApp.waitFor(() -> false, 100);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(ViewIds.news_title);
                if (title != null && sheet.contentEquals(title.getText())) {
                    // The child index is offset by the first visible position to give the row's
                    // position in the adapter.
                    list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                    // Setting first to the count, together with the break, ends both loops once
                    // the row is clicked.
                    first = list.getCount();
                    break;
                }
            }
        }
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        assertTrue("a viewer is asked to open it", SignedInApp.waitFor(() -> shadowOf(news).peekNextStartedActivity() != null, 20000));
        Intent view = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.veldefen.fileprovider/share/downloads/news_attachments/EURUSD-" + day.format(new Date()) + ".csv",
                view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the file that the URI names (the provider's "share" path is the cache's share/)
        String csv = Files.readString(new File(news.getCacheDir(), view.getData().getPath().substring(1)).toPath());
        // Requires the header line and at least one row after it.
        assertTrue(csv, csv.startsWith("time,open,high,low,close\n") && csv.split("\n").length >= 2);
    }
}
