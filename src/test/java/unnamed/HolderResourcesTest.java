package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The resources behind the holder fields fit the way their callers read them: format strings take
 * the callers' arguments, paired arrays line up, row layouts hold the views of the types looked up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HolderResourcesTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    private View inflate(int layout) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.veldefen.stocks.R.style.AppTheme);
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void tradeLogMessagesTakeTheFormatterArguments() {
        // TradeMessageFormatter: side, volume, price, stop pips, limit pips, order id.
        String changed = res.getString(StringIds2.logOrderChangedStopLimit, "Buy", "1,000", "1.2345", "10", "20", "77");
        assertEquals("Order changed: Buy 1,000 at 1.2345, stop 10 pips, limit 20 pips (order 77)", changed);
        // Counts are ints.
        assertEquals("3 instruments received", res.getString(StringIds2.logInstrumentCount, 3));
        assertEquals("Order 5 rejected: no margin", res.getString(StringIds2.logOrderRejectedWithIdAndReason, "5", "no margin"));
        // A label that the caller appends a value to keeps its trailing space.
        assertEquals("Current value: ", res.getString(StringIds2.current_value));
    }

    @Test
    public void pairedArraysLineUp() {
        assertEquals(res.getStringArray(ArrayIds.timescaleLabels).length, res.getIntArray(ArrayIds.timescaleSeconds).length);
        assertEquals(res.getStringArray(ArrayIds.timescaleNames).length, res.getIntArray(ArrayIds.timescaleValues).length);
        assertEquals(res.getStringArray(ArrayIds.timeScaleCodes).length, res.getStringArray(ArrayIds.timeScaleLabels).length);
        assertEquals(res.getStringArray(ArrayIds.market_filter_group).length, res.getStringArray(ArrayIds.market_filter_group_code).length);
        assertEquals(res.getStringArray(ArrayIds.sort_by_order).length, res.getStringArray(ArrayIds.sort_by_order_values).length);
        assertEquals(res.getStringArray(ArrayIds.timePeriodEntries).length, res.getStringArray(ArrayIds.timePeriodValues).length);
        // BaseActivity reads entries 0..2 of the calendar update setting.
        assertEquals(3, res.getStringArray(ArrayIds.ask_update_calendar_values).length);
        // AlertFrequencyView falls back to one hour; one hour is in the list.
        int[] seconds = res.getIntArray(ArrayIds.timescaleSeconds);
        boolean hour = false;
        for (int s : seconds) hour |= s == 3600;
        assertTrue(hour);
        assertEquals("1 hour", res.getString(res.getIdentifier("alert_timescale_3600", "string", "com.veldefen.stocks")));
    }

    @Test
    public void rowLayoutsHoldTheViewsTheirAdaptersLookUp() {
        View news = inflate(ResourceIds4.news_list_item);
        assertTrue(news.findViewById(ViewIds.news_title) instanceof TextView);
        assertTrue(news.findViewById(ViewIds.news_source) instanceof TextView);
        assertTrue(news.findViewById(ViewIds.news_auto_load) instanceof ProgressBar);

        View purchase = inflate(ResourceIds4.purchaseListItem);
        assertTrue(purchase.findViewById(ViewIds.radioButton) instanceof RadioButton);
        assertTrue(purchase.findViewById(ViewIds.itemName) instanceof TextView);

        // BaseOrderRow reads children 0..2 as TextViews.
        ViewGroup orderRow = (ViewGroup) inflate(ResourceIds4.orderRow);
        for (int i = 0; i < 3; i++) {
            assertTrue(orderRow.getChildAt(i) instanceof TextView);
        }

        // ThemedArrayAdapter rows are TextViews.
        assertTrue(inflate(ResourceIds4.spinnerItem) instanceof TextView);
    }

    @Test
    public void chartWatermarkDecodesAsABitmap() {
        assertNotNull(BitmapFactory.decodeResource(res, DrawableIds.chartWatermark));
    }
}
