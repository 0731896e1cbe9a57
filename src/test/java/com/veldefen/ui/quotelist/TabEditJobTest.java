/*
 * Opens the Markets tab's editor and moves rows between its "Selected" list (activeList) and its
 * "Available" list (availableList) with synthetic touch gestures on each row's drag handle. The
 * rows helper reads the labels of both lists, and the test checks them after each drag. After Done
 * it checks the labels of the tab strip. The drag helper turns the positions of the handle and the
 * target list into coordinates relative to the source list, and the touch helper sends each event
 * to that list and then lets the UI settle.
 */
package com.veldefen.ui.quotelist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.EditableTabHost;
import com.veldefen.ui.views.editableTreeView.TreeViewList;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ViewIds;

/**
 * Markets, the tab editor, as the tab screen opens it: a tab dragged by its handle from "Selected" down into
 * "Available" leaves the tab strip once Done is tapped; one taken off, picked up and let go there (put back), then
 * dragged back up into "Selected" stays.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class TabEditJobTest {

    @Test
    public void tabTakenOffLeavesTheStripAndOnePutBackStays() throws Exception {
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup().visible().get();
        EditTabsActivity editor = markets(tabs);
        drag(editor.activeList, "Help", editor.availableList);
        assertTrue(rows(editor.availableList).toString(), rows(editor.availableList).contains("Help"));
        // picked up and let go where it is: put back
        drag(editor.availableList, "Help", editor.availableList);
        assertTrue(rows(editor.availableList).toString(), rows(editor.availableList).contains("Help"));
        drag(editor.availableList, "Help", editor.activeList);
        assertTrue(rows(editor.activeList).toString(), rows(editor.activeList).contains("Help"));
        assertFalse(rows(editor.availableList).toString(), rows(editor.availableList).contains("Help"));

        // Payments is taken off so that the check after Done has a tab that must leave the strip.
        drag(editor.activeList, "Payments", editor.availableList);
        assertTrue(rows(editor.availableList).toString(), rows(editor.availableList).contains("Payments"));
        assertFalse(rows(editor.activeList).contains("Payments"));
        editor.doneButton.performClick();
        // The strip helper reads every tab spec, including tabs in the closed drawer, so Payments
        // counts as gone only once its tab spec is removed.
        SignedInApp.waitFor(() -> !strip(tabs).contains("Payments"), 20000);
        assertTrue(strip(tabs).toString(), strip(tabs).contains("Help") && !strip(tabs).contains("Payments"));
    }

    /** Taps the Markets tab (opening the drawer of further tab rows first) and returns the editor it shows. */
    private static EditTabsActivity markets(EditableTabActivity tabs) throws Exception {
        for (Object spec : EditableTabHost.getTabs(tabs.getTabHost())) {
            View indicator = EditableTabHost.TabSpec.getContentView((EditableTabHost.TabSpec) spec);
            if ("Markets".equals(((TextView) indicator.findViewById(ViewIds.tabLabel)).getText().toString())) {
                // A tab in the closed drawer is not shown, so the drawer is opened before the
                // click.
                if (!indicator.isShown()) {
                    EditableTabHost.getDrawer(tabs.getTabHost()).open();
                }
                indicator.performClick();
            }
        }
        SignedInApp.settle(1000);
        // After the click settles, the tab host's current child activity is the editor.
        return (EditTabsActivity) tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** The labels of the tab strip. */
    private static List<String> strip(EditableTabActivity tabs) {
        List<String> labels = new ArrayList<>();
        for (Object spec : EditableTabHost.getTabs(tabs.getTabHost())) {
            labels.add(((TextView) EditableTabHost.TabSpec.getContentView((EditableTabHost.TabSpec) spec)
                    .findViewById(ViewIds.tabLabel)).getText().toString());
        }
        return labels;
    }

    /** The labels of a list's rows, in order. */
    private static List<String> rows(TreeViewList list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter with no recycled view, so rows scrolled out of
            // view are read as well. A row without a label adds null, so list positions still
            // match adapter positions for indexOf in drag.
            TextView label = list.getAdapter().getView(i, null, list).findViewById(ViewIds.itemLabel);
            labels.add(label == null ? null : label.getText().toString());
        }
        return labels;
    }

    /** Drags the row showing {@code label} by its handle over the middle of {@code to}, and lets go there. */
    private static void drag(TreeViewList from, String label, TreeViewList to) throws Exception {
        int position = rows(from).indexOf(label);
        // Scrolling the row into view makes getChildAt(position - firstVisible) find its on-screen
        // view.
        from.setSelection(position);
        SignedInApp.settle(500);
        View handle = from.getChildAt(position - from.getFirstVisiblePosition()).findViewById(ViewIds.dragHandle);
        int[] list = new int[2];
        int[] at = new int[2];
        int[] target = new int[2];
        from.getLocationOnScreen(list);
        handle.getLocationOnScreen(at);
        to.getLocationOnScreen(target);
        // All coordinates are relative to the source list because every event is sent to it. For
        // example, with the list at screen y 100, a 40 px handle at y 340 and a 400 px target list
        // at y 600, y = 260 and toY = 700, and the halfway move goes to 480.
        float x = at[0] - list[0] + handle.getWidth() / 2f;
        float y = at[1] - list[1] + handle.getHeight() / 2f;
        float toY = target[1] - list[1] + to.getHeight() / 2f;
        // All events of one gesture share this down time.
        long down = SystemClock.uptimeMillis();
        touch(from, down, MotionEvent.ACTION_DOWN, x, y);
        // The halfway move comes before the final position, so the list sees movement across the
        // distance and not a single jump.
        touch(from, down, MotionEvent.ACTION_MOVE, x, (y + toY) / 2);
        touch(from, down, MotionEvent.ACTION_MOVE, x, toY);
        touch(from, down, MotionEvent.ACTION_UP, x, toY);
        SignedInApp.settle(500);
    }

    private static void touch(View view, long down, int action, float x, float y) throws Exception {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Each event is recycled once it has been sent, because obtain draws events from a shared
        // pool.
        event.recycle();
        SignedInApp.settle(100);
    }
}
