/*
 * Signs in with a push token and walks this device's push settings down to one source's keyword
 * filter, building each next screen from the intent the previous one started. A new filter named
 * "Rates" is added, and leaving the source screen is expected to send it to the server. The test
 * polls the active device's source states until source 2 is active with that single filter. It
 * then reopens the settings and source screens from their saved intents and checks they show the
 * filter, the source switched on and the stored quiet hours.
 */
package com.veldefen.ui.preferences;

import static com.veldefen.start.SignedInApp.find;
import static com.veldefen.start.SignedInApp.texts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.google.firebase.fcm.MFirebaseMessagingService;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.PushDeviceManager;
import unnamed.ViewIds;

/**
 * Push settings, signed in with a push token (the settings rows are locked by this app's empty feature list, so the
 * test opens the push devices screen itself): this device opens the push settings with its name and the push sources,
 * a source's screen adds a keyword filter, and the device's settings read back from the server show it.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class PushSettingsJobTest {

    @Test
    public void pushSourceFilterReachesTheServerAndReadsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Delivering ACTION_NEW_TOKEN with a token extra gives the app a push token before
        // sign-in, so the device can be bound once the user signs in.
        Robolectric.buildService(MFirebaseMessagingService.class, new Intent(app, MFirebaseMessagingService.class)
                .setAction(MFirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-token-2")).create().startCommand(0, 1);
        // The intent returned by demoUser starts the tab activity that completes the sign-in.
        Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup();
        assertTrue("this device is bound", SignedInApp.waitFor(() -> PushDeviceManager.getInstance().getActiveDevice() != null, 30000));

        PushDevicesSettingsPreference devices = Robolectric.buildActivity(PushDevicesSettingsPreference.class).setup().get();
        // The condition is always false, so this is a fixed 3-second pause that lets the device
        // reads finish before the rows are read.
        SignedInApp.waitFor(() -> false, 3000);  // the device reads of the sign-in and of this screen settle (each resets the screens)
        ListView rows = devices.getListView();
        View thisDevice = find(rows, "This device");
        rows.performItemClick(thisDevice, rows.getPositionForView(thisDevice), 0);
        // Another fixed pause, this time for the click to start the settings screen.
        SignedInApp.waitFor(() -> false, 300);
        // The intent is kept so the same settings screen can be rebuilt at the end.
        Intent settingsIntent = shadowOf(app).getNextStartedActivity();
        PushNotificationsSettingsActivity settings =
                Robolectric.buildActivity(PushNotificationsSettingsActivity.class, settingsIntent).setup().get();
        List<String> shown = texts(settings.getWindow().getDecorView());
        // The device's name is shown as Build.BRAND and Build.DEVICE joined by a space.
        assertTrue(shown.toString(), shown.containsAll(List.of(Build.BRAND + " " + Build.DEVICE, "Price alerts", "Market news", "Economic calendar")));
        // texts lists the visible texts in order, so the entry right after a source's label is
        // that source's state.
        assertEquals("OFF", shown.get(shown.indexOf("Market news") + 1));

        View news = find(settings.treeView, "Market news");
        int at = settings.treeView.getPositionForView(news);
        // getChildAt takes an index among visible children, hence the subtraction of the first
        // visible position from the adapter position.
        settings.treeView.performItemClick(settings.treeView.getChildAt(at - settings.treeView.getFirstVisiblePosition()), at, 0);
        Intent sourceIntent = shadowOf(settings).getNextStartedActivity();
        PushNotificationConfigurationActivity source =
                Robolectric.buildActivity(PushNotificationConfigurationActivity.class, sourceIntent).setup().get();
        // The source is switched on before the keyword is added.
        source.enableSwitch.performClick();
        source.findViewById(ViewIds.addKeywordRow).performClick();
        // The filter screen is started for a result; its intent is kept to hand the result back
        // below.
        Intent filterIntent = shadowOf(source).getNextStartedActivityForResult().intent;
        PushSourceFilterActivity filter = Robolectric.buildActivity(PushSourceFilterActivity.class, filterIntent).setup().get();
        // The filter screen shows its keyword dialog as soon as it is created, so the latest
        // dialog is that one.
        Dialog keyword = ShadowDialog.getLatestDialog();
        find(keyword.getWindow().getDecorView(), EditText.class).setText("rates");
        find(keyword.getWindow().getDecorView(), "OK").performClick();
        ((EditText) filter.findViewById(ViewIds.filter_name_input)).setText("Rates");
        // Leaving the filter screen sets the result that carries the new filter.
        filter.onBackPressed();
        // receiveResult delivers the filter screen's result code and intent to the source screen,
        // as a return from it would.
        shadowOf(source).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        source.onBackPressed();

        assertTrue("the device read back from the server holds the filter", SignedInApp.waitFor(() -> {
            // The device's source states come back as plain objects and are cast one by one.
            for (Object status : PushDeviceManager.getInstance().getActiveDevice().getPushSourceStatus()) {
                DevicePushSourceStatus state = (DevicePushSourceStatus) status;
                // Only an exact match passes: source 2, active, with exactly one filter whose name
                // is "Rates".
                if (state.getPushSourceId() == 2 && state.isActive() && state.getFilters() != null
                        && state.getFilters().length == 1 && "Rates".equals(state.getFilters()[0].getName())) {
                    return true;
                }
            }
            return false;
        }, 10000));
        // The same settings intent rebuilds the screen, so it reads the device state afresh.
        PushNotificationsSettingsActivity again =
                Robolectric.buildActivity(PushNotificationsSettingsActivity.class, settingsIntent).setup().get();
        List<String> sources = texts(again.getWindow().getDecorView());
        assertNotEquals(sources.toString(), "OFF", sources.get(sources.indexOf("Market news") + 1));
        PushNotificationConfigurationActivity reopened =
                Robolectric.buildActivity(PushNotificationConfigurationActivity.class, sourceIntent).setup().get();
        List<String> filters = texts(reopened.findViewById(ViewIds.keywordList));
        // The keyword list shows the filter's name, then its keyword.
        assertEquals(List.of("Rates", "rates"), filters.subList(0, 2));
        assertTrue(reopened.enableSwitch.isChecked());
        // Quiet hours are expected to read back unchanged as 20:00 to 08:00.
        assertEquals("quiet hours as saved", "20:00 08:00", reopened.fromTimeText.getText() + " " + reopened.toTimeText.getText());
    }
}
