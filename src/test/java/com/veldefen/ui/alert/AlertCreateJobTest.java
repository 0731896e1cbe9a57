/*
 * Drives the alert screens end to end on a signed-in session. The alert manager's overflow menu
 * leads to the global search, then to the alert screen, the condition editor and the recipients
 * screen. Each next screen is built by hand from the intent read off the previous one's shadow,
 * and results go back through receiveResult with the same request intent. SignedInApp's find,
 * waitFor, settle, tap and texts helpers locate views by class or text and give asynchronous work
 * time to finish. The spinner selection property is a JVM-wide system property, set inside the
 * test and cleared in spinnersAsBefore.
 */
package com.veldefen.ui.alert;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.alert.notificationpanel.AlertRecipientsActivity;
import com.veldefen.ui.search.GlobalSearchActivity;
import com.veldefen.stocks.R;
import java.util.HashSet;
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

/**
 * Signed in, the alert manager's "Add alert" finds an instrument of the user's lists (after a query that finds nothing);
 * on its new alert a condition (its editor's spinners titled) with its right operand's type picked ("Value"), its
 * operator tapped in its list (<=), a typed level (letters kept out) and its price offset by 10 pips joins the condition list, the first condition is deleted from the list, and the
 * alert (with an e-mail recipient) is saved on the alerts server and listed.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertCreateJobTest {

    @After
    public void spinnersAsBefore() {
        // Runs after the test whether it passed or failed, so later tests in the same JVM see
        // spinners without the property.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void newAlertIsSavedAndListed() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // spinners report selections after layout, as on a device
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        // Signing in comes first; the session it opens is read later for the primary list.
        SignedInApp.signIn();

        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        // The menu is found by its class in the decor view; its items appear later, hence the
        // wait.
        ViewGroup menu = SignedInApp.find(manager.getWindow().getDecorView(), ActionBarView.ActionMenuLayout.class);
        SignedInApp.waitFor(() -> menu.getChildCount() > 0, 5000);           // the action bar's menu: its overflow, then "Add alert"
        menu.getChildAt(0).performClick();
        // The text view is found in the overflow popup; the clickable R.id.selectable view is its
        // sibling under the same parent.
        View addAlert = SignedInApp.find(shadowOf(app).getLatestPopupWindow().getContentView(), "Add alert");
        ((View) addAlert.getParent()).findViewById(R.id.selectable).performClick();
        // visible() attaches the window, which isShown needs below.
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        EditText query = search.findViewById(R.id.searchInput);
        query.setText("zzqx");                                               // a miss: the list's empty text, then a find
        TextView empty = search.findViewById(R.id.emptyText);
        assertTrue("a query that finds nothing says so", SignedInApp.waitFor(empty::isShown, 5000));
        assertEquals("No results", empty.getText().toString());
        query.setText("gold");
        assertTrue("the user's list instrument is found", SignedInApp.waitFor(
                () -> SignedInApp.find(search.searchFragment.resultList, "Gold / US Dollar") != null, 20000));
        // Entry 0 of the primary list is the FX workspace; its main size is still four after the
        // search.
        Workspace fx = (Workspace) app.getCurrentSession().getAppConfig().getPrimaryList().get(0);
        assertEquals("searching the lists leaves the FX list its own four", 4, fx.getEntries().sizeMain());
        View gold = SignedInApp.find(search.searchFragment.resultList, "Gold / US Dollar");
        // The row's position is read from its view so performItemClick gets the index the adapter
        // uses.
        int position = search.searchFragment.resultList.getPositionForView(gold);
        search.searchFragment.resultList.performItemClick(gold, position, position);
        Activity alert = Robolectric.buildActivity(AlertActivity.class, shadowOf(search).getNextStartedActivity()).setup().visible().get();
        // Gives the alert screen time to load before its add button is used.
        SignedInApp.settle(1000);

        alert.findViewById(R.id.add_btn).performClick();                      // condition: the editor's price condition, level typed
        // Kept as add, because the receiveResult call below needs this request intent.
        Intent add = shadowOf(alert).getNextStartedActivity();
        AddAlertConditionActivity condition = Robolectric.buildActivity(AddAlertConditionActivity.class, add).setup().visible().get();
        SignedInApp.settle(1000);
        assertEquals("the spinners' titles", List.of("Joined to the other conditions by", "Time scale"), List.of(
                ((TextView) condition.findViewById(R.id.logicOperatorTitle)).getText().toString(),
                ((TextView) condition.findViewById(R.id.timescaleTitle)).getText().toString()));
        // Lookups are scoped to upperContainer, since the editor also has leftContainer with its
        // own operand views.
        TextView type = condition.findViewById(R.id.upperContainer).findViewById(R.id.operandTypeButton);
        type.performClick();                                                 // the right operand's types, "Value" picked
        SignedInApp.settle(500);
        List<String> rows = SignedInApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The set is as large as the list only when no two rows share a text.
        assertEquals("each type reads apart: " + rows, new HashSet<>(rows).size(), rows.size());
        View value = SignedInApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Value");
        // The row's parent is the dialog's ListView; the click goes through it by the row's
        // position.
        ListView types = (ListView) value.getParent();
        types.performItemClick(value, types.getPositionForView(value), 0);
        SignedInApp.settle(300);
        assertEquals("Value", type.getText().toString());
        EditText level = condition.findViewById(R.id.upperContainer).findViewById(R.id.valueInput);
        assertTrue("the level field is laid out on a phone", level.isShown() && level.getHeight() > 0);
        level.setText("");
        // Each character of abc2000 becomes down and up key events from the virtual keyboard map;
        // the field drops a, b and c, leaving 2000.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("abc2000".toCharArray())) {
            level.dispatchKeyEvent(key);
        }
        assertEquals("letters are kept out of the level", "2000", level.getText().toString());
        View operator = condition.findViewById(R.id.operatorSpinner);        // the operator tapped in its list: <=
        // Scrolls the spinner's whole rectangle onto the screen, then settles so the tap comes
        // after the scroll.
        operator.requestRectangleOnScreen(new Rect(0, 0, operator.getWidth(), operator.getHeight()), true);
        SignedInApp.settle(300);
        SignedInApp.tap(operator);
        // The spinner's dropdown opens as a popup window; its <= row is tapped.
        SignedInApp.tap(SignedInApp.find(shadowOf(app).getLatestPopupWindow().getContentView(), "<="));
        View left = condition.findViewById(R.id.leftContainer);              // the price offset by 10, its type tapped: Pips
        ((EditText) left.findViewById(R.id.offsetInput)).setText("10");
        View offsetType = left.findViewById(R.id.offsetSpinner);
        offsetType.requestRectangleOnScreen(new Rect(0, 0, offsetType.getWidth(), offsetType.getHeight()), true);
        SignedInApp.settle(300);
        SignedInApp.tap(offsetType);
        View offsetTypes = shadowOf(app).getLatestPopupWindow().getContentView();
        // The offset types are listed in this order.
        assertEquals(List.of("Value", "Percent", "Pips"), SignedInApp.texts(offsetTypes));
        SignedInApp.tap(SignedInApp.find(offsetTypes, "Pips"));
        assertEquals("Offset", ((TextView) left.findViewById(R.id.offsetLabel)).getText().toString());
        condition.confirmButton.performClick();
        // The editor's result code and intent are passed to the alert screen by hand, paired with
        // the add request.
        shadowOf(alert).receiveResult(add, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
        ListView conditions = alert.findViewById(R.id.alert_cond_list);   // the two conditions' rows, each with its delete icon
        // The new condition is the second row, labelled C2, so the list already held one condition
        // before it.
        SignedInApp.waitFor(() -> conditions.getChildCount() == 2, 5000);
        assertEquals(SignedInApp.texts(conditions).toString(), 2, conditions.getChildCount());
        assertTrue(SignedInApp.texts(conditions).toString(), SignedInApp.texts(conditions).contains("(C2) Bid offset 10 pips <= 2000"));
        // Both rectangles are in window coordinates: the mark must end left of the label and
        // overlap it vertically.
        Rect mark = drawn(conditions.getChildAt(0).findViewById(R.id.conditionDelete));
        Rect label = drawn(conditions.getChildAt(0).findViewById(R.id.conditionLabel));
        assertTrue("the delete mark stands beside its text: " + mark + " " + label,
                mark.right <= label.left && mark.top < label.bottom && label.top < mark.bottom);
        // Deleting row 0 leaves the new condition alone, renumbered C1.
        conditions.getChildAt(0).findViewById(R.id.conditionDelete).performClick();
        SignedInApp.waitFor(() -> conditions.getChildCount() == 1, 5000);
        assertEquals(List.of("(C1) Bid offset 10 pips <= 2000"), SignedInApp.texts(conditions));

        alert.findViewById(R.id.notificationButton).performClick();           // notification: an e-mail recipient
        // Kept as rec for the receiveResult call below.
        Intent rec = shadowOf(alert).getNextStartedActivity();
        Activity recipients = Robolectric.buildActivity(AlertRecipientsActivity.class, rec).setup().get();
        recipients.findViewById(R.id.addContactButton).performClick();
        // The add-contact button opens a dialog; its first row is picked and the e-mail field is
        // then filled.
        ListView picker = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        SignedInApp.settle(300);
        picker.performItemClick(picker.getChildAt(0), 0, 0);
        SignedInApp.settle(300);
        ((EditText) recipients.findViewById(R.id.contactEmail)).setText("demo@example.com");
        // Pressing back ends the recipients screen; its result is then passed on.
        recipients.onBackPressed();
        shadowOf(alert).receiveResult(rec, shadowOf(recipients).getResultCode(), shadowOf(recipients).getResultIntent());

        Rect bar = drawn(alert.findViewById(R.id.button_bar));                  // Cancel and Save lie in their bar
        // Rect.contains checks that each button's rectangle lies wholly inside the bar's.
        assertTrue(bar.contains(drawn(alert.findViewById(R.id.cancel_button))) && bar.contains(drawn(alert.findViewById(R.id.save_button))));
        alert.findViewById(R.id.save_button).performClick();
        SignedInApp.settle(3000);
        assertTrue("saving closes the alert screen", alert.isFinishing());
        // The callback's open orders hold the saved alert as an AlertRequest: exactly one, with a
        // server id above zero.
        List<?> active = AppEnvironment2.getInstance().getCallback().getOpenOrders();
        assertEquals(1, active.size());
        assertTrue("the alerts server gave the alert its id", ((AlertRequest) active.get(0)).getAlertId() > 0);

        // A fresh manager instance reads the alert list again; its row starts with the symbol
        // XAUUSD and carries the condition text.
        Activity list = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        SignedInApp.settle(1000);
        TextView row = list.findViewById(R.id.alertDescription);
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("XAUUSD")
                && row.getText().toString().contains("Bid offset 10 pips <= 2000"));
    }

    /** Where v is drawn in its window. */
    private static Rect drawn(View v) {
        // getLocationInWindow fills x then y; width and height give the right and bottom edges.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }
}
