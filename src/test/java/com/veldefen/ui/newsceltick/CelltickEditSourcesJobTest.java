/*
 * Builds the source editor from an intent that names the source by its cache id, waits for the
 * tree to fill, and then checks the first row. It reads the row's title, then clicks the check box
 * that is the first child of the row's content group and checks that its state changed. The row
 * layout must keep the box in that position.
 */
package com.veldefen.ui.newsceltick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.views.CheckBoxTriState;
import com.veldefen.ui.views.State;
import com.veldefen.ui.views.editableTreeView.TreeViewList;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ViewIds;

/** Signed in, the Celltick news source editor of the configured news source lists its sources, each with a check box that a tap turns. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CelltickEditSourcesJobTest {

    @Test
    public void editorListsTheSourcesWithCheckBoxes() throws Exception {
        SignedInApp.demoUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CelltickNewsEditSourcesActivity.class)
                .putExtra("news_cache_id", "Local"); // the configured news source (jsonNewsSource name="Local")
        CelltickNewsEditSourcesActivity editor = Robolectric.buildActivity(CelltickNewsEditSourcesActivity.class, intent).setup().visible().get();
        TreeViewList tree = editor.findViewById(ViewIds.treeView);
        // The tree fills after the screen is built, so rows are waited for before the first one is
        // read.
        assertTrue("sources shown", SignedInApp.waitFor(() -> tree.getChildCount() > 0, 10000));
        View row = tree.getChildAt(0);
        assertEquals("Local news", ((TextView) row.findViewById(ViewIds.nodeTitle)).getText().toString());
        // The cast relies on the content group's first child being the tri-state box; any other
        // view there throws ClassCastException.
        CheckBoxTriState box = (CheckBoxTriState) ((android.view.ViewGroup) row.findViewById(ViewIds.nodeContent)).getChildAt(0);
        State before = box.state;
        box.performClick(); // the source's check box takes the other state
        // Only a change of state is asserted, so the check holds whichever state the click leads
        // to.
        assertNotEquals(before, box.state);
    }
}
