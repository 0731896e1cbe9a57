/*
 * Covers an alert that triggers while the app is in the foreground, and holds deliver, which the
 * background push test also calls. The test binds a push token, opens the alert manager on its
 * triggered page, and adds an alert on the local server. It waits both for the recorded push and
 * for the alert's text in the manager. It then replays the push data to the messaging service.
 * That must show a dialog with the payload, a "View alert" action and the generic title, and the
 * alerts list must show the payload too. deliver finds the target service through the package
 * manager, and find walks a view tree depth-first.
 */
package com.veldefen.ui.notifications;

import static com.veldefen.start.SignedInApp.texts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.firebase.fcm.MFirebaseMessagingService;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.alert.AlertManagerActivity;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowManagedDialogs;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.LocalServers;
import unnamed.AppEnvironment2;
import unnamed.MapObject;
import unnamed.PreferenceStore;
import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/**
 * Signed in with a push token, an alert whose condition holds triggers on the alerts server: the open alert manager
 * lists it as triggered, its push opens the alert dialog, and the notifications list shows it.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowManagedDialogs.class, ShadowManagedDialogs.Group.class, ShadowSdkSandboxActivityAuthority.class})
public class TriggeredAlertJobTest {

    @Test
    public void triggeredAlertIsListedPushedAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver(new Intent(MFirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-token-1"));
        Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup();
        assertTrue("the device is bound", SignedInApp.waitFor(
                () -> PreferenceStore.getPushDeviceId(app, AppEnvironment2.getInstance().getCallback()) != -1, 30000));

        AlertManagerActivity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        ((View) find(manager.getWindow().getDecorView(), "Triggered alerts").getParent()).performClick();
        MapObject alert = new MapObject(MapObjectTypes.ADD_ALERT);     // it triggers while the manager is open
        alert.putString(Fields.ALERT_CONDITION.ordinal(), "I|10|EURUSD|EURUSD|FX|>|0.5");
        LocalServers.current().addAlert("00000000-0000-0000-0000-000000000001", alert);
        assertTrue("pushed", SignedInApp.waitFor(() -> !LocalServers.current().pushes().isEmpty(), 10000));
        // The first argument dumps the manager's texts as the failure message if the wait times
        // out.
        assertTrue(texts(manager.getWindow().getDecorView()).toString(), SignedInApp.waitFor(
                () -> texts(manager.getWindow().getDecorView()).contains("EURUSD: Bid > 0.50000"), 10000));

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Map.Entry<String, String> e : LocalServers.current().pushes().get(0).entrySet()) {
            push.putExtra(e.getKey(), e.getValue());
        }
        deliver(push);                                   // in the foreground: the app's alert dialog
        String text = push.getStringExtra("payload");
        // The payload must begin with the condition in short form; the rest of the payload is not
        // checked.
        assertTrue(text, text.startsWith("EURUSD > 0.5: "));
        // The dialog may appear after deliver returns, so the latest dialog is polled for up to 10
        // s for the payload text.
        assertTrue("the push dialog shows", SignedInApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 10000));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("View alert"));
        // the triggered alert has no expression of its own: the dialog keeps its generic title
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Price alert"));

        // The notifications list is a freshly built activity and must show the same payload within
        // 10 s.
        AlertsListActivity list = Robolectric.buildActivity(AlertsListActivity.class).setup().get();
        assertTrue(texts(list.getWindow().getDecorView()).toString(),
                SignedInApp.waitFor(() -> texts(list.getWindow().getDecorView()).contains(text), 10000));
    }

    /** Delivers an intent to the app's service that declares its action, as the push platform does. */
    static void deliver(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The lookup always uses the messaging event action, whatever intent is passed, so a token
        // intent reaches the same service as a push.
        Intent resolve = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(resolve, 0);
        // Fails when no service in the package declares that action; if several do, the first one
        // returned is used.
        assertTrue("a service takes the push platform's events", !services.isEmpty());
        Class<? extends android.app.Service> type =
                Class.forName(services.get(0).serviceInfo.name).asSubclass(android.app.Service.class);
        // The intent is pointed at the resolved class, then create runs, then onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(type, intent.setClassName(app, type.getName())).create().startCommand(0, 1);
    }

    // Depth-first over children in index order; returns the first TextView whose text matches
    // exactly, or null when none does.
    static View find(View v, String text) {
        // contentEquals compares the characters of the view's CharSequence, so styled text matches
        // by its characters alone.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

}
