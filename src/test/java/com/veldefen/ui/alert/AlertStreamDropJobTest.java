package com.veldefen.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.veldefen.bridge.Alert;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.stocks.R;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity;
import com.veldefen.ui.quotelist.QuoteListActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.LocalServers;
import unnamed.AlertRequest;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.MapObject;
import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/**
 * Signed in with an open alert far from the market (XAUUSD Bid < 1500), the user whose stream drops (the streaming
 * server closes its sessions, as a lost network does) sees the FX list's prices move again once the app has connected
 * anew, and an alert made then, and one made after a second drop, are saved with the alerts server's id and listed once in
 * the alert manager beside the open one.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class AlertStreamDropJobTest {

    @After
    public void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void pricesMoveAndNewAlertSavesAfterStreamDrops() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // spinners report selections after layout, as on a device
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        LocalServers servers = LocalServers.current() != null ? LocalServers.current() : LocalServers.start(0);
        MapObject open = new MapObject(MapObjectTypes.ADD_ALERT);
        open.putString(Fields.ALERT_CONDITION.ordinal(), "I|10|XAUUSD|XAUUSD|FX|<|1500");
        servers.addAlert("00000000-0000-0000-0000-000000000001", open);      // demo@localhost's user id
        ActivityController<EditableTabActivity> main = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup();
        EditableTabActivity tabs = main.get();
        View list = ((QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity()).listFragment.listView;
        assertTrue(SignedInApp.waitFor(() -> AppEnvironment2.getInstance().getCallback().getOpenOrders().size() == 1, 30000));
        assertTrue("the FX list's prices move", moves(list));

        servers.dropStreams();
        SignedInApp.settle(2000);                                               // what was on its way is shown
        assertTrue("the FX list's prices move again", moves(list));

        main.pause().stop();                                                    // the alert manager covers the tab screen
        newAlert(app, "1.05");
        List<?> held = AppEnvironment2.getInstance().getCallback().getOpenOrders();
        assertTrue("the new alert has the server's id: " + held, SignedInApp.waitFor(() -> held.size() >= 2
                && held.stream().allMatch(a -> ((AlertRequest) a).getAlertId() > 0), 20000));
        assertEquals("each alert is held once: " + held, 2, held.size());

        servers.dropStreams();                                                  // a second drop in the same session
        SignedInApp.settle(2000);
        newAlert(app, "1.04");
        assertTrue("the alert made after the second drop has the server's id, each alert held once: " + held,
                SignedInApp.waitFor(() -> held.size() == 3 && held.stream().allMatch(a -> ((AlertRequest) a).getAlertId() > 0), 20000));

        AlertManagerActivity back = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        SignedInApp.settle(1000);
        List<String> rows = SignedInApp.texts(((AlertListView) back.getPages().get(Alert.AlertType.ACTIVE)).listView);
        assertTrue(rows.toString(), rows.contains("EURUSD: Bid < 1.05000") && rows.contains("XAUUSD: Bid < 1500.00")
                && Collections.frequency(rows, "EURUSD: Bid < 1.04000") == 1);
    }

    /** Makes a new alert from the alert manager: EURUSD's price condition, Bid < {@code bid} (far below the market), e-mailed. */
    private static void newAlert(AbstractBaseApplication app, String bid) throws Exception {
        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState());
        AppNavigation.openAlertsForItem(eurusd, manager, null, null, app.getCurrentSession().getStreamHandler(), null);
        ActivityController<AlertActivity> screen = Robolectric.buildActivity(AlertActivity.class, shadowOf(manager).getNextStartedActivity()).setup().visible();
        Activity alert = screen.get();
        ListView conditions = alert.findViewById(R.id.alert_cond_list);
        assertTrue(SignedInApp.waitFor(() -> conditions.getAdapter() != null && conditions.getAdapter().getCount() == 1, 10000));
        conditions.performItemClick(conditions.getChildAt(0), 0, 0);           // its preset condition, Bid < the bid less a pip
        Intent edit = shadowOf(alert).getNextStartedActivity();
        screen.pause().stop();
        AddAlertConditionActivity condition = Robolectric.buildActivity(AddAlertConditionActivity.class, edit).setup().visible().get();
        SignedInApp.settle(1000);
        EditText level = condition.findViewById(R.id.upperContainer).findViewById(R.id.valueInput);
        level.performClick();
        level.setText(bid);
        condition.confirmButton.performClick();
        shadowOf(alert).receiveResult(edit, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
        screen.restart().resume();
        SignedInApp.settle(300);
        AlertEditJobTest.recipients(alert, true, "demo@example.com");
        alert.findViewById(R.id.save_button).performClick();
    }

    /** Whether the texts of the list's rows change within 30 s. */
    private static boolean moves(View list) throws InterruptedException {
        List<String> shown = SignedInApp.texts(list);
        return SignedInApp.waitFor(() -> !SignedInApp.texts(list).equals(shown), 30000);
    }
}
