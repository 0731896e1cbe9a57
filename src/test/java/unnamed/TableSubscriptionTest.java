/*
 * Drives TableSubscription with hand-built TradeEvent updates and records, through a listener,
 * each call it makes as a string in arrival order. Tests compare that exact sequence of updates,
 * snapshot ends and lost-update counts. Subscription5 is built with a mode, RAW or MERGE, and a
 * boolean that the last test shows is refused in RAW mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldanor.ls_client.PushServerException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The push table rules of the Soldanor client: a subscription hands each item update to its
 * SoldanorListener, unchanged fields keep their last value, and lost-update notices are accepted
 * only from unfiltered tables.
 */
public class TableSubscriptionTest {

    /** Records what the subscription tells its listener. */
    private static class Recorder implements SoldanorListener {
        /**
         * Events in arrival order; tests read them by index, so an extra or missing call shifts
         * every later check.
         */
        final List<String> events = new ArrayList<String>();

        @Override
        public void onUpdate(int itemPos, String itemName, LabelProvider update) {
            // Records fields 1 and 2 of each update, so a test sees whether an unchanged field
            // kept its earlier value.
            events.add("update " + itemPos + " " + update.label(1) + " " + update.label(2));
        }

        @Override
        public void onEndOfSnapshot(int itemPos, String itemName) {
            events.add("snapshot end " + itemPos);
        }

        @Override
        public void onLostUpdates(int itemPos, String itemName, int lostUpdates) {
            events.add("lost " + itemPos + " " + lostUpdates);
        }

        @Override
        public void onItemEnd(int itemPos, String itemName) {
            events.add("end " + itemPos);
        }

        @Override
        public void onUnsubscribed() {
            events.add("unsubscribed");
        }
    }

    /**
     * Values are added in field order, so the first value becomes field 1 and the second field 2.
     */
    private static TradeEvent update(String... values) {
        TradeEvent event = new TradeEvent("1", "1");
        for (String value : values) {
            event.addValue(value);
        }
        return event;
    }

    @Test
    public void updatesReachTheListenerAndUnchangedFieldsKeepTheirValue() throws Exception {
        Recorder listener = new Recorder();
        // A MERGE table with the boolean true, the combination the snapshot end below is sent to.
        TableSubscription table = new TableSubscription(new Subscription5("prices", "MERGE", "QUOTE", true), listener, false);

        table.dispatchUpdate(update("1.1050", "1.1052"), 1, 0);
        // The second field is marked unchanged, so the expected text repeats 1.1052 from the first
        // update.
        table.dispatchUpdate(update("1.1051", TradeEvent.UNCHANGED_VALUE), 1, 0);
        // The form with true is recorded as the end of the snapshot for item 1.
        table.dispatchUpdate(new TradeEvent("1", "1", true), 1, 0);

        assertEquals("update 1 1.1050 1.1052", listener.events.get(0));
        assertEquals("update 1 1.1051 1.1052", listener.events.get(1));
        assertEquals("snapshot end 1", listener.events.get(2));
    }

    @Test
    public void lostUpdatesAreAcceptedOnlyFromUnfilteredTables() throws Exception {
        Recorder raw = new Recorder();
        // An event built with the count 3 reaches the listener as 3 lost updates for item position
        // 2.
        new TableSubscription(new Subscription5("orders", "RAW", "ORDERS", false), raw, false)
                .dispatchUpdate(new TradeEvent("1", "1", 3), 2, 0);
        assertEquals("lost 2 3", raw.events.get(0));

        Recorder merged = new Recorder();
        try {
            // The same event on a MERGE table must throw PushServerException.
            new TableSubscription(new Subscription5("orders", "MERGE", "ORDERS", false), merged, false)
                    .dispatchUpdate(new TradeEvent("1", "1", 3), 2, 0);
            fail("a filtered table accepted lost updates");
        } catch (PushServerException expected) {
            // The exception comes before any listener call, so nothing is recorded.
            assertTrue(merged.events.isEmpty());
        }
    }

    @Test(expected = com.soldanor.ls_client.SubscrException.class)
    public void aSnapshotIsRefusedForRawTables() throws Exception {
        // RAW mode with the boolean true throws from the constructor, before any subscription
        // exists.
        new Subscription5("orders", "RAW", "ORDERS", true);
    }
}
