/*
 * Drives ChartSeriesState.computeVisibleBars with a fixed pending count and checks both the count
 * it returns and the pending count it leaves. Every test runs against a fresh ChartStateRegistry
 * singleton marked as loaded. In the last two tests the state is flagged and given a right and a
 * left range of bar times. Overlapping ranges stop the request, and ranges that do not overlap
 * leave it as it would be without ranges.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * How many bars a chart series asks for next: pending bars are used up window by window, and no
 * bars are asked for once the loaded left and right ranges overlap.
 */
public class ChartSeriesStateTest {

    /**
     * Dropping the singleton first makes getInstance build a new registry, so no state carries
     * over from an earlier test.
     */
    @Before
    public void setUp() {
        ChartStateRegistry.instance = null;
        ChartStateRegistry.getInstance().loaded = true;
    }

    @After
    public void tearDown() {
        // Cleared again so that later tests do not share this registry.
        ChartStateRegistry.instance = null;
    }

    /**
     * Only the times matter here; all five value arrays are the same zero-filled array.
     */
    private static ChartSnapshot barsAt(double... times) {
        double[] values = new double[times.length];
        return new ChartSnapshot(values, values, values, values, values, times, null, null, 1L);
    }

    private static ChartSeriesState visibleReadyState(int pending) {
        ChartSeriesState state = new ChartSeriesState();
        state.ready = true;
        state.visible = true;
        state.pendingCount = pending;
        return state;
    }

    @Test
    public void pendingBarsAreRequestedWindowByWindow() {
        ChartSeriesState state = visibleReadyState(10);

        // With 10 pending and a window of 4, 10 - 4 = 6 bars are asked for and 6 stay pending; the
        // next window of 6 uses them up, giving 0.
        assertEquals(6, state.computeVisibleBars(4));
        assertEquals(6, state.getPendingCount());

        assertEquals(0, state.computeVisibleBars(6));
        assertEquals(0, state.getPendingCount());
    }

    @Test
    public void overlappingRangesStopTheRequest() {
        ChartSeriesState state = visibleReadyState(10);
        state.setFlagged(true);
        state.setRightRange("EURUSD", barsAt(100, 200), null);
        // The right range spans 100 to 200 and the left range 150 to 300; 150 lies inside 100 to
        // 200, so nothing is asked for and the pending count drops to 0.
        state.setLeftRange("EURUSD", barsAt(150, 300), null);

        assertEquals(0, state.computeVisibleBars(4));
        assertEquals(0, state.getPendingCount());
    }

    @Test
    public void separateRangesKeepRequesting() {
        ChartSeriesState state = visibleReadyState(10);
        state.setFlagged(true);
        state.setRightRange("EURUSD", barsAt(100, 200), null);
        // A left range starting at 250 begins after the right range ends at 200, so the result is
        // 10 - 4 = 6, the same as with no ranges.
        state.setLeftRange("EURUSD", barsAt(250, 300), null);

        assertEquals(6, state.computeVisibleBars(4));
    }
}
