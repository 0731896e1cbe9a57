/*
 * Wires a view action holder to a fake quote session that records the lookup code, the listener it
 * is handed, how often it is reset and every index passed to setFlag. bind builds the holder with
 * a runnable that counts shows, then calls bindListener. Each test then pushes messages or a
 * status byte through the captured listener, drains the main looper where needed, and checks the
 * show count and the recorded cancellations.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chart screen lights its toolbar's analysis indicators when the quote feed reports a value
 * for the instrument's "^A" or "^B" field; each lookup is asked once and then cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewActionHolderTest {

    /** Records what the holder asks of the quote session. */
    static class Session implements ValueLookup {
        /**
         * The code the holder asks for; the tests expect it to be the bound key, a "|" and the
         * market, as in "EURUSD^A|FX".
         */
        String key;
        PriceUpdateListener listener;
        int resets;
        final List<Integer> cancelled = new ArrayList<>();

        @Override
        public void reset() {
            resets++;
        }

        @Override
        public void setFlag(int index, boolean value) {
            // The holder ends a lookup through setFlag, so each index it passes is recorded as one
            // cancellation; the boolean is not kept.
            cancelled.add(index);
        }

        @Override
        public int lookup(String code, PriceUpdateListener listener) {
            this.key = code;
            this.listener = listener;
            // 7 is the request id handed back to the holder; the updates and the status byte in
            // the tests carry that same id, and the cancellations are expected to name it.
            return 7;
        }
    }

    private Session session;
    private View view;
    private int shown;

    @Before
    public void setUp() {
        session = new Session();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new View(activity);
        // attached, as the chart view is on screen
        activity.setContentView(view);
        shown = 0;
    }

    /**
     * The holder object is dropped at once; it stays reachable only through the listener it
     * registers with the session.
     */
    private void bind(String key) {
        new ViewActionHolder(session, new Runnable() {
            @Override
            public void run() {
                shown++;
            }
        }, view, key, "FX").bindListener();
    }

    private static ShortCodeMessage update(int requestId, String value) {
        ShortCodeMessage message = new ShortCodeMessage(requestId);
        if (value != null) {
            // Field 17 holds the value the holder reads; a null value leaves the message without
            // that field, which one test uses as the absent case.
            message.putName((short) 17, value);
        }
        return message;
    }

    @Test
    public void aValueForThePrimaryFieldShowsTheIndicatorAndEndsTheLookup() {
        bind("EURUSD^A");
        assertEquals("EURUSD^A|FX", session.key);
        // bindListener resets the session exactly once while binding.
        assertEquals(1, session.resets);
        assertNotNull(session.listener);

        session.listener.onOrderUpdate(update(7, "1.2"), 7);
        // Drains work posted to the main thread before counting, so a show step that is posted
        // rather than run inline is still counted.
        ShadowLooper.idleMainLooper();

        assertEquals(1, shown);
        assertEquals(1, session.cancelled.size());
        // The cancelled index equals the request id that lookup returned.
        assertEquals(Integer.valueOf(7), session.cancelled.get(0));
    }

    @Test
    public void noValueShowsNothingButStillEndsTheLookup() {
        bind("EURUSD^B");
        // Both "0" and a message with no value count as no value; neither shows the indicator, but
        // each still ends the lookup, giving two cancellations.
        session.listener.onOrderUpdate(update(7, "0"), 7);
        session.listener.onOrderUpdate(update(7, null), 7);
        ShadowLooper.idleMainLooper();

        assertEquals(0, shown);
        assertEquals(2, session.cancelled.size());
    }

    @Test
    public void theLastFieldNeverShowsAnIndicator() {
        // A value arrives, yet the show count stays zero, because only the "^A" and "^B" fields
        // light an indicator.
        bind("EURUSD^L");
        session.listener.onOrderUpdate(update(7, "1.2"), 7);
        ShadowLooper.idleMainLooper();

        assertEquals(0, shown);
    }

    @Test
    public void aStatusByteEndsTheLookup() {
        bind("EURUSD^A");
        // No looper is drained here, so the cancellation has to happen inside onByteReceived
        // itself.
        session.listener.onByteReceived(7, (byte) 3);

        assertEquals(Integer.valueOf(7), session.cancelled.get(0));
    }
}
