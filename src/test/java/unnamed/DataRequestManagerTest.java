/*
 * Checks that DataRequestManager keys its snapshot subscriptions by symbol, code and time scale.
 * When a second monitor registers for a key that is already requested, the call returns null
 * rather than a new request, yet both monitors stay attached to the one spec. Unregistering
 * another symbol's monitor leaves the first key's request in place. Each test builds its own
 * manager, so subscriptions never carry over from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chart snapshot requests for the same symbol, time scale and receiver share one subscription:
 * only the first sends a request, and both are found again by the subscription's key.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRequestManagerTest {

    @Test
    public void sameSeriesSharesOneSubscription() {
        DataRequestManager manager = new DataRequestManager();
        ChartSeriesInstrument instrument = new ChartSeriesInstrument("Gold", "XAU", "FX", null, 5, 5);
        ChartSnapshotMonitor first = new ChartSnapshotMonitor("XAU", 60, 200, 0, 0, null);
        ChartSnapshotMonitor second = new ChartSnapshotMonitor("XAU", 60, 200, 0, 0, null);

        SnapshotChartRequest request = manager.registerRequest(first, instrument, "FX", new ResultCache());
        assertNotNull(request);
        assertNull(manager.registerRequest(second, instrument, "FX", new ResultCache()));
        // The lookup key is the symbol, the code and the 60 passed as each monitor's second
        // argument, so both monitors resolve to the request the first one created.
        assertSame(request, manager.findSubscription("XAU", "FX", 60));

        SubscriptionSpec spec = request.getChartParameters();
        // The requested count is raised to the shared registry interval when that is larger. With
        // 200 requested and an interval of 500, the spec asks for 500. ChartStateRegistry is a
        // singleton, so its interval is read here rather than fixed.
        assertEquals(Math.max(200, ChartStateRegistry.getInstance().getInterval()), spec.getCount());
        // findMatchingRequests returns both monitors for the single spec, even though only one
        // request was created.
        assertEquals(2, manager.findMatchingRequests(spec).size());
        // The same symbol and code with scale 1 finds nothing, because the time scale is part of
        // the key.
        assertNull(manager.findSubscription("XAU", "FX", 1));
    }

    @Test
    public void unregisteringOneSeriesKeepsTheOtherSubscription() {
        DataRequestManager manager = new DataRequestManager();
        ChartSnapshotMonitor gold = new ChartSnapshotMonitor("XAU", 60, 200, 0, 0, null);
        ChartSnapshotMonitor silver = new ChartSnapshotMonitor("XAG", 60, 200, 0, 0, null);
        SnapshotChartRequest goldRequest = manager.registerRequest(gold, new ChartSeriesInstrument("Gold", "XAU", "FX", null, 5, 5), "FX", new ResultCache());
        manager.registerRequest(silver, new ChartSeriesInstrument("Silver", "XAG", "FX", null, 5, 5), "FX", new ResultCache());

        // Unregistering takes the monitor and the code, not the symbol. The XAU subscription must
        // survive removal of the XAG monitor registered under the same code.
        manager.unregisterRequest(silver, "FX");

        assertSame(goldRequest, manager.findSubscription("XAU", "FX", 60));
    }
}
