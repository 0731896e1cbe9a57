package com.veldefen.ui.dashboard;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.veldefen.ui.AbstractBaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.QuoteEntry;
import unnamed.ViewIds;

/**
 * Signed in, the dashboard builds the served widgets: the subscription card, the trading banner (empty, as no ad is served) and the ticker,
 * which lists the instruments of the quote list it mirrors, streams their prices and draws each a line-chart thumbnail
 * from the bars the local streaming server sends; a row's change figure reads on what lies behind it.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashBoardJobTest {

    @Test
    public void dashboardTickerShowsInstrumentsWithLineCharts() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        SignedInApp.signIn();

        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        assertEquals("the served widgets, each built", 3, dashboard.widgets.size());
        TickerWidget ticker = (TickerWidget) dashboard.widgets.get(0);
        SubscriptionWidget subscription = (SubscriptionWidget) dashboard.widgets.get(1);
        assertTrue("the subscription widget shows its card", texts(subscription.getRootLayout()).contains("My subscriptions"));
        assertTrue("with the terms links", subscription.footerText.getText().toString().contains("Terms"));
        assertTrue("the trading banner is added to its widget (empty: the ads stand-in serves no ad)", ((AbstractWidget) dashboard.widgets.get(2)).contentFrame.getChildCount() == 1);
        SignedInApp.waitFor(() -> ticker.adapter != null && !ticker.charts.isEmpty()
                && ((TickerChart) ticker.charts.get(0)).getChartLayout().getPriceSeries().size() > 0
                && ((QuoteEntry) ticker.tickers.get(0)).getIcon() != null, 60000);
        assertTrue("instruments listed", ticker.tickers.size() > 1);
        TextView firstName = ticker.recyclerView.getChildAt(0).findViewById(ViewIds.tickerName);
        assertEquals(((QuoteEntry) ticker.tickers.get(0)).getKey(), firstName.getText().toString());
        TickerChart chart = (TickerChart) ticker.charts.get(0);
        assertEquals(com.veldefen.ui.chart.NDChartType.LINE_CHART, chart.getChartLayout().getChartType());
        assertTrue("chart has data points", chart.getChartLayout().getPriceSeries().size() > 0);
        assertTrue("thumbnail drawn", ((QuoteEntry) ticker.tickers.get(0)).getIcon() != null);
        // the row's icon shows the quote's line in its change colour
        android.widget.ImageView icon = ticker.recyclerView.getChildAt(0).findViewById(ViewIds.tickerIcon);
        assertTrue("the icon draws the quote's line in its change colour", SignedInApp.waitFor(
                () -> draws(icon, ((QuoteEntry) ticker.tickers.get(0)).getChangeColor()), 20000));
        // the change figure reads on what lies behind it, which is not its own colour
        TextView change = ticker.recyclerView.getChildAt(0).findViewById(ViewIds.tickerChange);
        SignedInApp.waitFor(() -> change.getText().length() > 0, 20000);
        assertNotEquals(change.getText().toString(), change.getCurrentTextColor(), behind(change));
    }

    /** Whether the image shown in {@code view} has a pixel of {@code color}. */
    private static boolean draws(android.widget.ImageView view, int color) {
        if (!(view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) return false;
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return java.util.Arrays.stream(pixels).anyMatch(p -> p == color);
    }

    /** The colour of the nearest view under {@code view} (itself not counted) that fills its background with one colour. */
    private static int behind(android.view.View view) {
        for (android.view.ViewParent p = view.getParent(); p instanceof android.view.View; p = p.getParent()) {
            if (((android.view.View) p).getBackground() instanceof android.graphics.drawable.ColorDrawable) {
                return ((android.graphics.drawable.ColorDrawable) ((android.view.View) p).getBackground()).getColor();
            }
        }
        return 0;
    }

    private static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view.getVisibility() != android.view.View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out;
    }
}
