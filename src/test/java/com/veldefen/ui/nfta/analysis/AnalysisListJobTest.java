/*
 * Drives the analyses list and its detail screen against the local servers under Robolectric. A
 * tab screen is set up first and left to settle. The global analysis list is then opened and
 * polled until its adapter has entries, and the first entry's account id must have the shape of an
 * analysis headline. A click on that entry must start a detail intent, which is replayed into the
 * detail activity. Its chart fragment must receive an analysis and a story that begins with the
 * headline, and must load the story into its web view. Finally, the same intent with an unknown
 * quote id must make the detail finish during create.
 */
package com.veldefen.ui.nfta.analysis;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.ui.nfta.AnalisisDetailActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AnalysisChartFragment;
import unnamed.OrderAdapter;
import unnamed.TabbedEntryListView;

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
        // the tab screen's quote list watches the user's analyses access, as after every sign-in
        Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup().get();
        // Settling lets the work started by the tab screen run before the list screen is built.
        SignedInApp.settle(1000);

        GlobalAnalysisListActivity screen = Robolectric.buildActivity(GlobalAnalysisListActivity.class).setup().visible().get();
        TabbedEntryListView list = screen.analysisFragment.analysisListView;
        // Polls for up to 30 s, because the adapter fills only when the server's answer arrives.
        SignedInApp.waitFor(() -> list.adapter.getCount() != 0, 30000);
        assertNotNull("the source's title", SignedInApp.find(screen.getWindow().getDecorView(), "Local analyses"));
        assertTrue("analyses listed", list.adapter.getCount() >= 8);
        OrderAdapter first = (OrderAdapter) list.adapter.getItem(0);
        // The headline must be a prefix, ": ", some text, " while above " or " while below ", a
        // number and "(support)" or "(resistance)". For example, "X: rising while above 1.08
        // (support)" matches.
        assertTrue(first.getAccountId(), first.getAccountId().matches(".+: .+ while (above|below) [0-9.]+ \\((support|resistance)\\)"));

        // The click on row 0 passes no view and id 0. The start of the detail is recorded
        // asynchronously, so the loop settles in 100 ms steps for up to 20 s until an intent
        // appears.
        list.listView.performItemClick(null, 0, 0);
        Intent toDetail = null;
        for (long end = System.currentTimeMillis() + 20000; toDetail == null && System.currentTimeMillis() < end; ) {
            SignedInApp.settle(100);
            toDetail = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("detail started", toDetail);
        FragmentActivity detail = (FragmentActivity) Robolectric.buildActivity(AnalisisDetailActivity.class, toDetail).setup().get();
        // The chart fragment is found by the tag the detail activity registers it under.
        AnalysisChartFragment story = (AnalysisChartFragment) detail.getSupportFragmentManager().findFragmentByTag("Detaliile Analitice");
        SignedInApp.waitFor(() -> story.analysis != null && story.story2 != null, 20000);
        // The story must open with the listed headline followed by ". Last "; String.valueOf keeps
        // a null story printable in the failure message.
        assertTrue(String.valueOf(story.story2), story.story2 != null && story.story2.startsWith(first.getAccountId() + ". Last "));
        SignedInApp.settle(500);
        // After a further settle, the last HTML handed to the chart's web view must contain the
        // story, and the analysis headline must equal the listed one.
        String shown = shadowOf(story.chartView2.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains(story.story2) && story.analysis.getNewsHeadline().getHeadline().equals(first.getAccountId()));

        // the detail made again after the app's process ended: the session holds no such quote, the screen closes
        AnalisisDetailActivity again = Robolectric.buildActivity(AnalisisDetailActivity.class,
                new Intent(toDetail).putExtra("quote.id", Integer.MIN_VALUE)).create().get();
        assertTrue(again.isFinishing());
    }
}
