package com.veldefen.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.bridge.Alert;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.start.SignedIn;
import com.veldefen.stocks.R;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity;
import com.veldefen.ui.alert.notificationpanel.AlertExecutionActivity;
import com.veldefen.ui.alert.notificationpanel.AlertRecipientsActivity;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.LocalServers;
import unnamed.AlertRequest;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.MapObject;
import unnamed.ViewIds;
import veldefen.alerts.map.Fields;
import com.veldefen.start.SignedInApp;

/**
 * A chart condition (Bid > High [0]) and a pattern condition made on the condition editor's Pattern page are saved on a
 * new alert, whose row in the alert manager names the chart condition's price side as the alert screen does; the row's edit icon opens it in the alert editor, a new recipient saved there reaches the alerts
 * server and a condition's new level, its pattern deleted, reads on the manager's row and, opened again, in the alert
 * screen's Template line; its delete icon deletes it there.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertEditJobTest {

    @After
    public void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void editedRecipientIsSavedAndDeleteRemovesTheAlert() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // spinners report selections after layout, as on a device
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        SignedInApp.signIn();
        // an alert to edit: a chart condition in place of the editor's default one, Bid > High [0], and a pattern (Pattern
        // tapped, another tapped in its list), e-mail to demo@example.com
        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState());
        AppNavigation.openAlertsForItem(eurusd, manager, null, null, app.getCurrentSession().getStreamHandler(), null);
        ActivityController<AlertActivity> screen = Robolectric.buildActivity(AlertActivity.class, shadowOf(manager).getNextStartedActivity()).setup().visible();
        Activity alert = screen.get();
        SignedInApp.settle(1000);
        // its execution screen's timescale, disabled while the alert triggers once, reads dimmed on the page
        SignedInApp.tap(SignedInApp.find(alert.getWindow().getDecorView(), "Change execution"));
        Activity execution = Robolectric.buildActivity(AlertExecutionActivity.class, shadowOf(alert).getNextStartedActivity()).setup().get();
        SignedInApp.settle(300);
        TextView timescale = (TextView) SignedInApp.find(execution.getWindow().getDecorView(), "1 hour");
        assertTrue(!timescale.isEnabled() && SignedInApp.contrast(timescale) >= 3);
        addCondition(screen, condition -> {
            condition.findViewById(R.id.upperContainer).findViewById(R.id.operandTypeButton).performClick();
            SignedInApp.settle(500);
            SignedInApp.tap(SignedInApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Chart(OHLC)"));
            SignedInApp.settle(300);
            pick(condition, condition.findViewById(R.id.upperContainer).findViewById(ViewIds.itemSpinner), "High");
            pick(condition, condition.findViewById(R.id.operatorSpinner), ">");
        });
        ListView conditions = alert.findViewById(R.id.alert_cond_list);
        SignedInApp.waitFor(() -> conditions.getChildCount() == 2, 5000);
        conditions.getChildAt(0).findViewById(R.id.conditionDelete).performClick();
        addCondition(screen, condition -> {
            SignedInApp.tap(SignedInApp.find(condition.getWindow().getDecorView(), "Pattern"));
            View pattern = condition.findViewById(R.id.timeframeSpinner);      // the page slides in as the screen is drawn
            assertTrue("the pattern page shows its patterns", SignedInApp.waitFor(() -> drawnLeft(pattern) == 0, 3000) && pattern.getHeight() > 0);
            SignedInApp.tap(pattern);                                          // its list opens low on the screen
            tapRow(condition, "BEARISHENGULFING");                              // with the feed's status shown it has room for one row
        });
        screen.pause().stop();                                                  // the recipients screen covers it too
        recipients(alert, true, "demo@example.com");
        screen.restart().resume();
        SignedInApp.settle(2000);                                               // the condition is checked against the quote and the chart
        alert.findViewById(R.id.save_button).performClick();
        assertTrue("the chart condition is saved: " + ShadowToast.getTextOfLatestToast(),
                SignedInApp.waitFor(() -> newestAlertId() > 0, 20000));         // the server's id for this one
        int id = newestAlertId();

        AlertManagerActivity list = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        SignedInApp.settle(1000);
        ListView rows = ((AlertListView) list.getPages().get(Alert.AlertType.ACTIVE)).listView;
        String row = ((TextView) rows.getChildAt(0).findViewById(R.id.alertDescription)).getText().toString();
        assertTrue(row, row.startsWith("EURUSD (1 hour): (C1)  [Bid]: Bid > High [0]")   // the price side the alert screen named
                && row.contains("(C2)") && row.contains(": BEARISHENGULFING [0]"));   // from bar 0, 1 bar back
        // the row's expiry and creation dates read on the row
        assertTrue(SignedInApp.contrast(rows.getChildAt(0).findViewById(ViewIds.alertTime)) >= 3);
        assertTrue(SignedInApp.contrast(rows.getChildAt(0).findViewById(ViewIds.alertStatus)) >= 3);
        rows.getChildAt(0).findViewById(ViewIds.alertRightIcon).performClick();   // the newest row's edit icon
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("com.veldefen.extra_edit_alert", false));
        assertEquals(id, edit.getIntExtra("alertId", -1));
        ActivityController<AlertActivity> editing = Robolectric.buildActivity(AlertActivity.class, edit).setup().visible();
        Activity editor = editing.get();
        SignedInApp.settle(1000);
        ListView edited = editor.findViewById(R.id.alert_cond_list);           // its first condition's level: High [0] made 4
        condition(editing, () -> edited.performItemClick(edited.getChildAt(0), 0, 0), condition -> {
            condition.findViewById(R.id.upperContainer).findViewById(R.id.operandTypeButton).performClick();
            SignedInApp.settle(500);
            SignedInApp.tap(SignedInApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Value"));
            SignedInApp.settle(300);
            ((EditText) condition.findViewById(R.id.upperContainer).findViewById(R.id.valueInput)).setText("4");
        });
        edited.getChildAt(1).findViewById(R.id.conditionDelete).performClick();   // and its pattern deleted: a price alert now
        SignedInApp.waitFor(() -> edited.getChildCount() == 1, 5000);
        recipients(editor, false, "desk@example.com");
        editor.findViewById(R.id.save_button).performClick();
        SignedInApp.settle(3000);
        assertTrue("saving closes the editor: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), editor.isFinishing());
        assertEquals("desk@example.com", storedAlert(id).getString(Fields.EMAIL_ADDRESS.ordinal(), null));
        AlertManagerActivity back = Robolectric.buildActivity(AlertManagerActivity.class).setup().visible().get();
        SignedInApp.settle(1000);                                               // the manager's row, shown again, reads the new level
        ListView now = ((AlertListView) back.getPages().get(Alert.AlertType.ACTIVE)).listView;
        row = ((TextView) now.getChildAt(0).findViewById(R.id.alertDescription)).getText().toString();
        assertEquals("EURUSD: Bid > 4.00000", row);
        now.getChildAt(0).findViewById(ViewIds.alertRightIcon).performClick();    // opened again, its Template line reads it too
        Activity reopened = Robolectric.buildActivity(AlertActivity.class, shadowOf(back).getNextStartedActivity()).setup().visible().get();
        SignedInApp.settle(1000);
        String template = SignedInApp.texts(reopened.getWindow().getDecorView()).stream().filter(t -> t.startsWith("Template: ")).findFirst().orElse("");
        assertTrue(template, template.startsWith("Template: EURUSD (1 hour): (C1) Bid > 4\n"));

        rows.getChildAt(0).findViewById(ViewIds.alertLeftIcon).performClick();    // the row's delete icon
        SignedInApp.settle(2000);
        assertEquals(null, storedAlert(id));
    }

    /** The alert screen's add button: the condition editor, drawn over the alert screen, set by {@code set} and confirmed. */
    private static void addCondition(ActivityController<AlertActivity> screen, Step set) throws Exception {
        condition(screen, () -> screen.get().findViewById(R.id.add_btn).performClick(), set);
    }

    /** The condition editor that {@code open} opens on the alert screen, drawn over it, set by {@code set} and confirmed. */
    private static void condition(ActivityController<AlertActivity> screen, Runnable open, Step set) throws Exception {
        Activity alert = screen.get();
        open.run();
        Intent add = shadowOf(alert).getNextStartedActivity();
        screen.pause().stop();                                                  // the condition editor covers the alert screen
        AddAlertConditionActivity condition = Robolectric.buildActivity(AddAlertConditionActivity.class, add).setup().visible().get();
        SignedInApp.settle(1000);
        set.on(condition);
        condition.confirmButton.performClick();
        shadowOf(alert).receiveResult(add, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
        screen.restart().resume();
    }

    private interface Step {
        void on(AddAlertConditionActivity condition) throws Exception;
    }

    /** Where v stands across the screen once the screen is drawn (a pager's page scrolls as its frames are drawn). */
    private static int drawnLeft(View v) {
        SignedInApp.draw(v.getRootView());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0];
    }

    private static int newestAlertId() {
        int id = 0;
        for (Object open : AppEnvironment2.getInstance().getCallback().getOpenOrders()) {
            id = Math.max(id, ((AlertRequest) open).getAlertId());
        }
        return id;
    }

    /** Taps the spinner and the row reading {@code text} in its list. */
    private static void pick(Activity screen, View spinner, String text) throws Exception {
        spinner.requestRectangleOnScreen(new Rect(0, 0, spinner.getWidth(), spinner.getHeight()), true);
        SignedInApp.settle(300);
        SignedInApp.tap(spinner);
        tapRow(screen, text);
    }

    /** Taps the row reading {@code text} in the open list once it is scrolled into the list's window, as a user scrolls to it. */
    private static void tapRow(Activity screen, String text) throws Exception {
        View row = SignedInApp.find(shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView(), text);
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        SignedInApp.settle(300);
        SignedInApp.tap(row);
    }

    /** The notification button's recipients screen: the (new or first) e-mail recipient set to email. */
    static void recipients(Activity alert, boolean add, String email) throws Exception {
        alert.findViewById(R.id.notificationButton).performClick();
        Intent rec = shadowOf(alert).getNextStartedActivity();
        Activity recipients = Robolectric.buildActivity(AlertRecipientsActivity.class, rec).setup().get();
        if (add) {
            recipients.findViewById(R.id.addContactButton).performClick();
            ListView picker = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            SignedInApp.settle(300);
            picker.performItemClick(picker.getChildAt(0), 0, 0);
        }
        SignedInApp.settle(300);
        ((EditText) recipients.findViewById(R.id.contactEmail)).setText(email);
        recipients.onBackPressed();
        shadowOf(alert).receiveResult(rec, shadowOf(recipients).getResultCode(), shadowOf(recipients).getResultIntent());
    }

    /** The alert as the local alerts server keeps it (its store is the server's own, read as it is). */
    private static MapObject storedAlert(int id) throws Exception {
        java.lang.reflect.Field server = LocalServers.class.getDeclaredField("alerts");
        server.setAccessible(true);
        Object alerts = server.get(LocalServers.current());
        java.lang.reflect.Field store = alerts.getClass().getDeclaredField("alerts");
        store.setAccessible(true);
        for (Object mine : ((Map<?, ?>) store.get(alerts)).values()) {
            if (((Map<?, ?>) mine).containsKey(id)) {
                return (MapObject) ((Map<?, ?>) mine).get(id);
            }
        }
        return null;
    }
}
