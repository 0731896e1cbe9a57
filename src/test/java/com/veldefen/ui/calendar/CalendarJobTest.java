package com.veldefen.ui.calendar;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.calendar.Event;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.splash.SplashScreenActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.LocalServers;
import unnamed.CalendarEventAdapter;
import unnamed.ViewIds;

/** Signed in, the calendar lists this week's events of the calendar feed the streaming server sends. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarJobTest {

    @Test
    public void calendarListsThisWeeksEvents() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        if (LocalServers.current() == null) {
            LocalServers.start(0);
        }
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toLogin = null;
        for (long end = System.currentTimeMillis() + 60000; toLogin == null && System.currentTimeMillis() < end; ) {
            settle(100);
            toLogin = shadowOf(splash).getNextStartedActivity();
            if (toLogin == null) {
                toLogin = shadowOf(app).getNextStartedActivity();
            }
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        for (long end = System.currentTimeMillis() + 60000; app.getCurrentSession() == null && System.currentTimeMillis() < end; ) {
            settle(100);
        }

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        CalendarEventAdapter adapter = calendar.calendarList.eventAdapter;
        for (long end = System.currentTimeMillis() + 20000; events(adapter).isEmpty() && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        List<Event> events = events(adapter);
        assertTrue("events listed", events.size() >= 3);
        for (Event e : events) {
            assertTrue(e.headline + " at " + e.getTimestamp(), e.getTimestamp() >= calendar.weekStart && e.getTimestamp() < calendar.weekEnd);
        }
    }

    private static List<Event> events(CalendarEventAdapter adapter) {
        List<Event> events = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Event) {
                events.add((Event) adapter.getItem(i));
            }
        }
        return events;
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
