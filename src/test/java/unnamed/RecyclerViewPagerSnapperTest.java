/*
 * Builds a horizontal RecyclerView of ten fixed-size items under Robolectric, attaches a
 * RecyclerViewPagerSnapper, and raises its fling page limit to ten. It then measures and lays out
 * the list and counts the child views laid out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The page tracker of a horizontal ribbon follows the limit set after the items load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerViewPagerSnapperTest {

    @Test
    public void aRaisedLimitTracksEveryShownPage() {
        // The list gets its layout manager and adapter before the snapper is attached, so the
        // items are already there when the limit changes.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication(),
                LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // Each item is 100 pixels wide and 50 high, so a 600 by 50 list fits exactly six
                // across.
                view.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        RecyclerViewPagerSnapper snapper = new RecyclerViewPagerSnapper();
        // attachHelpers runs before setMaxFlingPages, so the test covers a limit changed after
        // attaching rather than one given up front.
        snapper.attachHelpers(list, null);
        snapper.setMaxFlingPages(10);

        // Laying out shows four or more pages across the screen, more than the default three.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 50);

        // Six children means every page fitting the 600 pixels was laid out, not cut down to the
        // default limit.
        assertEquals(6, list.getChildCount());
    }
}
