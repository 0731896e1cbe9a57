package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** How adapter rows map to the data items when ads are interleaved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppModuleTest.ThemedApp.class)
public class AdRecyclerAdapterTest {

    @Test
    public void withoutAdSlotsEveryRowBindsItsOwnItem() {
        AbstractBaseApplication.resources = RuntimeEnvironment.getApplication().getResources();
        final List<Integer> bound = new ArrayList<>();
        AdRecyclerAdapter adapter = new AdRecyclerAdapter(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean hasAdSlots() {
                return false;
            }

            @Override
            public View bindContentView(int position, View contentView, ViewGroup parent) {
                bound.add(position);
                return new View(parent.getContext());
            }
        };
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 70; i++) items.add(i);
        adapter.setItemsSilently(items);

        // The default interval is 61 rows, so the last rows sit past it.
        int last = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(last));
        adapter.onBindViewHolder(holder, last);

        assertEquals(70, adapter.getItemCount());
        assertEquals(Integer.valueOf(69), bound.get(0));
    }
}
