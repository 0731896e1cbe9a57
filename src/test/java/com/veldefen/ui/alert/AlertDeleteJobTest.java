package com.veldefen.ui.alert;

import com.veldefen.start.SignedInApp;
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
import com.veldefen.start.SignedIn;
import com.veldefen.stocks.R;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity;
import com.veldefen.ui.alert.notificationpanel.AlertRecipientsActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.ViewIds;

/**
 * Signed in, an alert deleted with its row's delete icon leaves the alert manager's open list once the alerts server
 * confirms it, and the manager's deleted alerts list it.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertDeleteJobTest {

    @After
    public void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void deletedAlertLeavesTheList() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        SignedInApp.signIn();
        // an alert: the editor's default price condition on EURUSD, e-mail to demo@example.com
        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState());
        AppNavigation.openAlertsForItem(eurusd, manager, null, null, app.getCurrentSession().getStreamHandler(), null);
        Activity alert = Robolectric.buildActivity(AlertActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        SignedInApp.settle(1000);
        alert.findViewById(R.id.add_btn).performClick();
        Intent add = shadowOf(alert).getNextStartedActivity();
        AddAlertConditionActivity condition = Robolectric.buildActivity(AddAlertConditionActivity.class, add).setup().get();
        SignedInApp.settle(1000);
        condition.confirmButton.performClick();
        shadowOf(alert).receiveResult(add, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
        alert.findViewById(R.id.notificationButton).performClick();
        Intent rec = shadowOf(alert).getNextStartedActivity();
        Activity recipients = Robolectric.buildActivity(AlertRecipientsActivity.class, rec).setup().get();
        recipients.findViewById(R.id.addContactButton).performClick();
        ListView picker = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        SignedInApp.settle(300);
        picker.performItemClick(picker.getChildAt(0), 0, 0);
        SignedInApp.settle(300);
        ((EditText) recipients.findViewById(R.id.contactEmail)).setText("demo@example.com");
        recipients.onBackPressed();
        shadowOf(alert).receiveResult(rec, shadowOf(recipients).getResultCode(), shadowOf(recipients).getResultIntent());
        alert.findViewById(R.id.save_button).performClick();
        SignedInApp.settle(3000);
        assertEquals(1, AppEnvironment2.getInstance().getCallback().getOpenOrders().size());

        AlertManagerActivity list = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        SignedInApp.settle(1000);
        ListView rows = ((AlertListView) list.getPages().get(Alert.AlertType.ACTIVE)).listView;
        assertEquals(1, rows.getAdapter().getCount());
        rows.getChildAt(0).findViewById(ViewIds.alertLeftIcon).performClick();   // the row's delete icon
        assertTrue("the row leaves the open list", SignedInApp.waitFor(() -> rows.getAdapter().getCount() == 0, 5000));
        assertEquals(0, AppEnvironment2.getInstance().getCallback().getOpenOrders().size());
        ((View) SignedInApp.find(list.getWindow().getDecorView(), "Deleted alerts").getParent()).performClick();
        assertTrue(SignedInApp.texts(list.getWindow().getDecorView()).toString(), SignedInApp.waitFor(() -> SignedInApp
                .texts(list.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Deleted by the user")), 5000));
    }
}
