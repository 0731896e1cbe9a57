/*
 * Builds adapters whose bind step records each bound position in a shared list and returns views
 * of at least 50 pixels. A flag switches on ad slots and installs a proxy ad provider that returns
 * null from every call. The tests check how adapter rows map to data items: item rows with ads,
 * the footer row at a multiple of the interval, binding without ads, and rebinding the visible
 * rows of a scrolled list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.ui.AbstractBaseApplication;

import java.lang.reflect.Proxy;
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

    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test. It collects binds from every adapter that test creates.
     */
    private final List<Integer> bound = new ArrayList<>();

    private AdRecyclerAdapter adapter(int size) {
        return adapter(size, false);
    }

    private AdRecyclerAdapter adapter(int size, final boolean ads) {
        // A static field, so it is set from the test application each time an adapter is built.
        AbstractBaseApplication.resources = RuntimeEnvironment.getApplication().getResources();
        AdRecyclerAdapter adapter = new AdRecyclerAdapter(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean hasAdSlots() {
                return ads;
            }

            @Override
            public View bindContentView(int position, View contentView, ViewGroup parent) {
                bound.add(position);
                View view = contentView != null ? contentView : new View(parent.getContext());
                // At 50 pixels per row, the 120-pixel list in the last test lays out only a few
                // rows around the scrolled position.
                view.setMinimumHeight(50);
                return view;
            }
        };
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < size; i++) items.add(i);
        adapter.setItemsSilently(items);
        if (ads) {
            // The ad provider is a dynamic proxy whose every method returns null, which lets ad
            // rows be created and bound.
            adapter.adProvider = (WidgetProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{WidgetProvider.class}, (proxy, method, args) -> null);
        }
        return adapter;
    }

    @Test
    public void withAdsEveryItemKeepsARow() {
        // 122 items with an ad every 61 rows take 124 rows, with ads at 61 and 122.
        AdRecyclerAdapter adapter = adapter(122, true);
        int itemRows = 0;
        for (int p = 0; p < adapter.getItemCount(); p++)
            if (adapter.getItemViewType(p) == adapter.getItemViewType(0)) itemRows++;

        assertEquals(122, itemRows);
    }

    @Test
    public void aFooterOnAMultipleOfTheIntervalShowsTheFooter() {
        // 61 items fill the rows before the first ad slot, so the footer takes row 61.
        AdRecyclerAdapter adapter = adapter(61, true);
        View footer = new View(RuntimeEnvironment.getApplication());
        adapter.addFooterView(footer);
        AdRecyclerAdapter withoutAds = adapter(61);
        withoutAds.addFooterView(new View(RuntimeEnvironment.getApplication()));
        // The same 61 items without ads plus a footer give the footer's row type at row 61, which
        // the ad-enabled adapter must match.
        assertEquals(withoutAds.getItemViewType(61), adapter.getItemViewType(61));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(61));
        adapter.onBindViewHolder(holder, 61);

        // Binding row 61 must place the footer view itself in the holder, not an ad or an item.
        assertEquals(footer, ((AdRecyclerAdapter.HeaderViewHolder) holder).getContent());
    }

    @Test
    public void withoutAdSlotsEveryRowBindsItsOwnItem() {
        AdRecyclerAdapter adapter = adapter(70);

        // The default interval is 61 rows, so the last rows sit past it.
        int last = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(last));
        adapter.onBindViewHolder(holder, last);

        assertEquals(70, adapter.getItemCount());
        // Without ad slots no rows are inserted, so the last row (69) binds item 69 even though it
        // lies past the 61-row interval.
        assertEquals(Integer.valueOf(69), bound.get(0));
    }

    @Test
    public void flagsRebindAScrolledListWithItsShownItems() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter(30));
        list.scrollToPosition(20);
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 120);

        int first = list.getChildLayoutPosition(list.getChildAt(0));
        // Earlier binds from the layout are cleared so that only binds made by applyFlags are
        // recorded. The first of them must be the first row still on screen.
        bound.clear();
        ((AdRecyclerAdapter) list.getAdapter()).applyFlags(list, 1);

        assertEquals(Integer.valueOf(first), bound.get(0));
    }
}
