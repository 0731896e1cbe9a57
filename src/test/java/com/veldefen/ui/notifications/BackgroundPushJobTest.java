/*
 * Runs a push round trip with the app in the background, under Robolectric. A token is delivered
 * to the app's messaging service, the tab screen is set up, and the test waits until a push device
 * id is stored. An alert is then added on the local server, which records a push, and the alert
 * manager must list the alert as triggered. Both screens are then paused and stopped. The recorded
 * push data is replayed twice: once as a messaging event to the service, and once as a C2DM
 * broadcast whose started service is run by hand. Both resulting notifications are checked, and
 * the first one's content intent is followed through the splash and tab screens until an activity
 * is started with the payload as its story.
 */
package com.veldefen.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.google.firebase.fcm.MFirebaseMessagingService;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowManagedDialogs;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.alert.AlertManagerActivity;
import com.veldefen.ui.splash.SplashScreenActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.veldefen.C2DMReceiver;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;
import stubs.server.LocalServers;
import unnamed.AppEnvironment2;
import unnamed.PreferenceStore;
import unnamed.MapObject;
import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/**
 * Signed in with a push token and then in the background: a triggered alert's push, delivered to the service that
 * declares the push platform's event (and, as the old push service did, as a C2DM broadcast), posts a notification
 * with the alert's text (the alert, listed as triggered, has no expression of its own) whose tap opens the app
 * (splash, tab screen) on the alert.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowManagedDialogs.class, ShadowManagedDialogs.Group.class, ShadowSdkSandboxActivityAuthority.class})
public class BackgroundPushJobTest {

    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any push arrives, since the test later expects two posted notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The token goes through the same helper as the pushes, so it reaches whichever service
        // the manifest declares for the messaging event.
        TriggeredAlertJobTest.deliver(new Intent(MFirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-token-3"));
        ActivityController<EditableTabActivity> tabs = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup();
        // Polls for up to 30 s until the stored push device id is something other than -1.
        assertTrue("the device is bound", SignedInApp.waitFor(
                () -> PreferenceStore.getPushDeviceId(app, AppEnvironment2.getInstance().getCallback()) != -1, 30000));
        MapObject alert = new MapObject(MapObjectTypes.ADD_ALERT);
        alert.putString(Fields.ALERT_CONDITION.ordinal(), "I|10|EURUSD|EURUSD|FX|>|0.5");
        // Adding the alert on the local server must produce a recorded push within 10 s; that
        // push's data is read again below.
        LocalServers.current().addAlert("00000000-0000-0000-0000-000000000001", alert);
        assertTrue("pushed", SignedInApp.waitFor(() -> !LocalServers.current().pushes().isEmpty(), 10000));
        // the alert manager's triggered page: the app now holds the alert as the alerts server answers it
        ActivityController<AlertManagerActivity> manager = Robolectric.buildActivity(AlertManagerActivity.class).setup();
        View root = manager.get().getWindow().getDecorView();
        ((View) SignedInApp.find(root, "Triggered alerts").getParent()).performClick();
        assertTrue(SignedInApp.waitFor(() -> SignedInApp.texts(root).contains("EURUSD: Bid > 0.50000"), 10000));

        // Both controllers are paused and stopped so that no screen of the app is in the
        // foreground when the push arrives.
        manager.pause().stop();
        tabs.pause().stop();                             // the app goes to the background
        Map<String, String> data = LocalServers.current().pushes().get(0);
        // The push data is a string map whose "-1" entry carries the token delivered at the start.
        assertEquals("the server pushes to the token the app registered", "fcm-token-3", data.get("-1"));
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        Intent c2dm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName());
        // Both intents receive every key and value of the server's push data unchanged.
        for (Map.Entry<String, String> e : data.entrySet()) {
            push.putExtra(e.getKey(), e.getValue());
            c2dm.putExtra(e.getKey(), e.getValue());
        }
        TriggeredAlertJobTest.deliver(push);
        // The broadcast is addressed to the app's own package, with the package name as its
        // category; the service it starts is taken from the recorded started services below.
        app.sendBroadcast(c2dm);                         // the old push service's broadcast, to C2DMReceiver
        // A condition that never holds makes waitFor pause for about 300 ms while the broadcast is
        // handled.
        SignedInApp.waitFor(() -> false, 300);
        // The service the broadcast started is built from its recorded intent and run with flags 0
        // and start id 2; deliver uses start id 1.
        Robolectric.buildService(C2DMReceiver.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // One notification is expected from each delivery path, so the count must reach two within
        // 5 s.
        assertTrue(SignedInApp.waitFor(() -> notifications.getAllNotifications().size() == 2, 5000));
        // Each notification must show the push payload as its text and open the splash screen with
        // extra "1" equal to "1".
        for (Notification posted : notifications.getAllNotifications()) {
            assertEquals(data.get("payload"), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent open = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("1", open.getStringExtra("1"));  // the alert id
        }

        // Only the first notification is followed; its saved intent builds the splash screen.
        Intent tapped = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tapped).setup().get();
        Intent main = null;
        // The splash may start other activities first, so the loop takes started intents one at a
        // time for up to 20 s and keeps only one aimed at the tab screen.
        for (long end = System.currentTimeMillis() + 20000; main == null && System.currentTimeMillis() < end; ) {
            SignedInApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 1000);
            Intent started = shadowOf(splash).getNextStartedActivity();
            if (started != null && EditableTabActivity.class.getName().equals(started.getComponent().getClassName())) {
                main = started;
            }
        }
        assertTrue("the splash opens the tab screen", main != null);
        Robolectric.buildActivity(EditableTabActivity.class, main).setup();
        // An AtomicBoolean is used because the lambda cannot assign a local; compareAndSet from
        // false keeps a match once found, even if later polls see no intent.
        AtomicBoolean onAlert = new AtomicBoolean();
        SignedInApp.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            onAlert.compareAndSet(false, next != null && data.get("payload").equals(next.getStringExtra("story")));
            return onAlert.get();
        }, 10000);
        assertTrue("the tab screen opens the alert", onAlert.get());
    }
}
