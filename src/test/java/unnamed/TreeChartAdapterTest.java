/*
 * Builds a tree chart adapter on a real Robolectric Activity, gives it distinct expanded and
 * collapsed drawables, and checks which one getIcon returns for a node info whose four boolean
 * flags are all true. The adapter is an anonymous subclass whose abstract hooks return null, zero
 * or their input, so getIcon's choice is the only thing under test.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeNode;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tree rows' indicator shows the state of its node. */
@RunWith(RobolectricTestRunner.class)
public class TreeChartAdapterTest {

    @Test
    public void expandedParentShowsTheExpandedIcon() {
        AbstractBaseApplication.currentSession = new ChartStyle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The hook bodies do nothing useful on purpose; getIcon is called directly, so no row view
        // is ever created or updated.
        TreeChartAdapter adapter = new TreeChartAdapter(activity, null, 1, null) {
            public void applyState(HashMap state) {
            }

            public HashMap buildState(InMemoryTreeNode node, boolean state) {
                return null;
            }

            public View createContentView(TreeNodeInfo info) {
                return null;
            }

            public View updateView(View view, TreeNodeInfo info) {
                return view;
            }

            public int getNodeColor(TreeNodeInfo info) {
                return 0;
            }

            public long getItemId(int position) {
                return position;
            }
        };
        // The colour values are arbitrary: assertSame compares identity, so getting the collapsed
        // drawable back would fail even if both colours were equal.
        Drawable expanded = new ColorDrawable(1);
        adapter.setExpandedIcon(expanded);
        adapter.setCollapsedIcon(new ColorDrawable(2));
        adapter.setIndented(true);

        // Only the expanded drawable may come back here; the collapsed one set just above is the
        // wrong answer this assertion rules out.
        assertSame(expanded, adapter.getIcon(new TreeNodeInfo("parent", 0, true, true, true, true)));
    }
}
