/*
 * Stores charts with ChartSaver and reads them back, mostly through a second saver built on the
 * same application context. The tests show that a chart is found only under the symbol, market and
 * time scale it was saved with. Each user's charts are kept apart, keyed by the primary text of
 * the TextSource. Removing a chart keeps the symbol's last time scale, while clearSavedCharts also
 * drops stored time scales and saved periods.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Saving a chart and finding it again: what the chart screen stores when it closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartSaverTest {

    private Context context;

    /**
     * Builds a user whose only varying field is the email returned as primary text, which is all
     * the tests change to tell one user from another.
     */
    private static TextSource user(final String email) {
        return new TextSource() {
            @Override
            public String getPrimaryText() {
                return email;
            }

            @Override
            public String getSecondaryText() {
                return null;
            }

            @Override
            public String getTertiaryText() {
                return "demo";
            }
        };
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedChartLoadsBackForItsSymbolMarketAndTimeScale() {
        ChartSaver saver = new ChartSaver(context, user("ann@example.com"));
        saver.save("EURUSD", "FX", 60, 200, "<chart/>");

        // A new saver for the same user finds what the first one wrote, so the data outlives the
        // saver instance.
        ChartSaver reopened = new ChartSaver(context, user("ann@example.com"));
        assertEquals("<chart/>", reopened.loadChart("EURUSD", "FX", 60));
        assertEquals(60, reopened.getLastTimeScale("EURUSD", -1));
        // 200 is the period that was saved; the default 100 would be returned only if nothing were
        // stored.
        assertEquals(200, reopened.getSavedPeriod("EURUSD", 100));
    }

    @Test
    public void chartSavedForAnotherMarketOrTimeScaleIsNotLoaded() {
        ChartSaver saver = new ChartSaver(context, user("ann@example.com"));
        saver.save("EURUSD", "FX", 60, 200, "<chart/>");

        // A different market or a different time scale finds nothing, so both are part of the
        // chart's key along with the symbol.
        assertNull(saver.loadChart("EURUSD", "CFD", 60));
        assertNull(saver.loadChart("EURUSD", "FX", 15));
    }

    @Test
    public void removedChartIsGoneButTheLastTimeScaleStays() {
        ChartSaver saver = new ChartSaver(context, user("ann@example.com"));
        saver.save("EURUSD", "FX", 60, 200, "<chart/>");
        // remove takes only the symbol and time scale, with no market.
        saver.remove("EURUSD", 60);

        assertNull(saver.loadChart("EURUSD", "FX", 60));
        assertEquals(60, saver.getLastTimeScale("EURUSD", -1));
    }

    @Test
    public void eachUserHasHisOwnChartsAndClearingRemovesThemAll() {
        ChartSaver ann = new ChartSaver(context, user("ann@example.com"));
        ann.save("EURUSD", "FX", 60, 200, "<chart/>");
        // The time scale is stored under "FX|EURUSD" and read back by that key.
        ann.saveTimeScale("USD", "FX|EURUSD", 15);

        ChartSaver bob = new ChartSaver(context, user("bob@example.com"));
        // A second user on the same context sees neither the first user's chart nor the first
        // user's stored time scale.
        assertNull(bob.loadChart("EURUSD", "FX", 60));
        assertEquals(-1, bob.getStoredTimeScale("FX|EURUSD", -1));
        assertEquals(15, ann.getStoredTimeScale("FX|EURUSD", -1));

        ann.clearSavedCharts();
        assertNull(ann.loadChart("EURUSD", "FX", 60));
        assertEquals(-1, ann.getStoredTimeScale("FX|EURUSD", -1));
        // After clearing, the saved period falls back to the default passed in, 100.
        assertEquals(100, ann.getSavedPeriod("EURUSD", 100));
    }
}
