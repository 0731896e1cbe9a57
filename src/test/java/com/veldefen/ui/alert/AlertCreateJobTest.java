package com.veldefen.ui.alert;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity;
import com.veldefen.ui.alert.notificationpanel.AlertRecipientsActivity;
import com.veldefen.stocks.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AlertRequest;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;

/** Signed in, a new price alert (condition + instrument + e-mail recipient) is saved on the alerts server and listed. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertCreateJobTest {

    @After
    public void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void newAlertIsSavedAndListed() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // spinners report selections after layout, as on a device
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        SignedInApp.signIn();

        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState());
        AppNavigation.openAlertsForItem(eurusd, manager, null, null, app.getCurrentSession().getStreamHandler(), null);
        Intent alertIntent = shadowOf(manager).getNextStartedActivity();
        Activity alert = Robolectric.buildActivity(AlertActivity.class, alertIntent).setup().get();
        SignedInApp.settle(1000);

        alert.findViewById(R.id.add_btn).performClick();                      // condition: the editor's default price condition
        Intent add = shadowOf(alert).getNextStartedActivity();
        AddAlertConditionActivity condition = Robolectric.buildActivity(AddAlertConditionActivity.class, add).setup().get();
        SignedInApp.settle(1000);
        condition.confirmButton.performClick();
        shadowOf(alert).receiveResult(add, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());

        alert.findViewById(R.id.notificationButton).performClick();           // notification: an e-mail recipient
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
        assertTrue("saving closes the alert screen", alert.isFinishing());
        List<?> active = AppEnvironment2.getInstance().getCallback().getOpenOrders();
        assertEquals(1, active.size());
        assertTrue("the alerts server gave the alert its id", ((AlertRequest) active.get(0)).getAlertId() > 0);

        Activity list = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        SignedInApp.settle(1000);
        TextView row = list.findViewById(R.id.alertDescription);
        // with no default template (the alerts server's error 83) the alert starts from the lower-bound condition
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("EURUSD (1 hour): (C1) Bid <"));
    }
}
