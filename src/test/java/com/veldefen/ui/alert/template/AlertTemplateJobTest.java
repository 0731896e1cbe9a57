/*
 * Builds an alert template through the manager's template tab and then checks that a new alert
 * uses it. The template editor, the condition editor and the expression keyboard are each built
 * from the intent their parent's shadow recorded. Each result goes back to the parent with
 * receiveResult, in the same order the platform would use. The saved template is then checked from
 * a fresh manager, from a new EURUSD alert's expression and timescale, and from its "Use template"
 * dialog. The real-spinner system property is set at the start and cleared in @After, so other
 * tests do not see it.
 */
package com.veldefen.ui.alert.template;

import static com.veldefen.start.SignedInApp.find;
import static com.veldefen.start.SignedInApp.texts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.stocks.R;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertActivity;
import com.veldefen.ui.alert.AlertManagerActivity;
import com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity;
import com.veldefen.ui.alert.expressioneditor.AlertCustomKeyboardActivity;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AppNavigation;
import unnamed.ViewIds;

/**
 * Signed in, the alert manager's template tab creates a template (the default one, two conditions, the second on the
 * chart, whose timescale is picked on the labelled editor and whose expression is typed on the expression screen) and
 * lists it, and a new alert starts from it (its timescale and expression too) and offers it under "Use template".
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertTemplateJobTest {

    @Test
    public void templateIsCreatedListedAndUsedForANewAlert() throws Exception {
        // The property is set inside this test, and the @After method clears it again.
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // spinners report selections after layout, as on a device
        // Called for its effect of signing in the demo user; the returned value is not used here.
        SignedInApp.demoUser();
        AlertManagerActivity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        ((View) waitForView(manager.getWindow().getDecorView(), "Alert templates").getParent()).performClick();
        View create = waitForView(manager.getWindow().getDecorView(), "Create template");
        create.performClick();
        Intent edit = shadowOf(manager).getNextStartedActivity();
        EditAlertTemplateActivity editor = Robolectric.buildActivity(EditAlertTemplateActivity.class, edit).setup().visible().get();
        // The condition is never true, so this only waits the full second for the editor's posted
        // work; its result is ignored.
        SignedInApp.waitFor(() -> false, 1000);
        View page = editor.getWindow().getDecorView();
        // Comparing the labels as one list checks their text and their order in a single
        // assertion.
        assertEquals("each field has its label", List.of("Name", "Description", "Default template"), List.of(
                ((TextView) editor.findViewById(ViewIds.templateNameLabel)).getText().toString(),
                ((TextView) editor.findViewById(ViewIds.templateTypeLabel)).getText().toString(),
                ((TextView) editor.findViewById(ViewIds.templateDefaultLabel)).getText().toString()));
        // The latest dialog is kept so that a tap which opens no dialog leaves the same object;
        // assertSame compares identity.
        Dialog before = ShadowDialog.getLatestDialog();
        SignedInApp.tap(find(page, "Change timescale"));                    // a price condition has no timescale
        assertSame("no timescale to change", before, ShadowDialog.getLatestDialog());
        assertEquals("No timescale", ((TextView) editor.findViewById(R.id.timescaleValue)).getText().toString());
        editor.findViewById(R.id.add_btn).performClick();                   // a second condition on the chart: C1 AND C2
        Intent add = shadowOf(editor).getNextStartedActivity();
        AddAlertConditionActivity condition = Robolectric.buildActivity(AddAlertConditionActivity.class, add).setup().visible().get();
        SignedInApp.waitFor(() -> false, 1000);
        // The operand type button opens a dialog of operand kinds, and the pause lets it show
        // before getLatestDialog is read.
        condition.findViewById(R.id.upperContainer).findViewById(R.id.operandTypeButton).performClick();
        SignedInApp.settle(500);
        SignedInApp.tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Chart(OHLC)"));
        SignedInApp.settle(300);
        condition.confirmButton.performClick();
        // The condition screen's result is handed back so the editor can list C2.
        shadowOf(editor).receiveResult(add, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
        // The failure message includes everything on the page, so a wrong row text can be seen.
        assertTrue("the chart condition names its fields: " + texts(page),
                SignedInApp.waitFor(() -> texts(page).contains("(C2)  [Last]: Bid < Close [0]"), 5000));
        SignedInApp.tap(find(page, "Change timescale"));                    // the template's timescale: 1 day
        View timescales = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's title comes first, then seven timescales from shortest to longest.
        assertEquals(List.of("Time scale", "1 minute", "5 minutes", "15 minutes", "30 minutes", "1 hour", "4 hours", "1 day"),
                texts(timescales));
        SignedInApp.tap(find(timescales, "1 day"));
        SignedInApp.settle(300);
        assertEquals("1 day", ((TextView) editor.findViewById(R.id.timescaleValue)).getText().toString());
        View expression = editor.findViewById(R.id.open_keyboard_button);    // Edit expression, below the panel's fold
        // With immediate set to true, the enclosing scroller brings the button fully on screen
        // before it is tapped.
        expression.requestRectangleOnScreen(new Rect(0, 0, expression.getWidth(), expression.getHeight()), true);
        SignedInApp.tap(expression);                                        // C1 AND C2 becomes C1 OR NOT C2
        Intent keys = shadowOf(editor).getNextStartedActivity();
        AlertCustomKeyboardActivity keyboard = Robolectric.buildActivity(AlertCustomKeyboardActivity.class, keys).setup().visible().get();
        SignedInApp.settle(500);
        View board = keyboard.getWindow().getDecorView();
        // Going by the assertion below, these two deletes remove C2 and then AND, leaving C1.
        SignedInApp.tap(board.findViewById(ViewIds.deleteButton));
        SignedInApp.tap(board.findViewById(ViewIds.deleteButton));
        // Each key is found by its shown text and tapped in the order the expression reads.
        for (String key : new String[] {"OR", "NOT", "C2"}) {
            SignedInApp.tap(find(board, key));
        }
        SignedInApp.settle(300);                                            // the symbol grid's tap is taken after its pressed state
        assertEquals("C1 OR NOT C2", ((TextView) board.findViewById(ViewIds.expressionEdit)).getText().toString());
        // The back press finishes the keyboard, and its result then goes to the editor.
        keyboard.onBackPressed();
        shadowOf(editor).receiveResult(keys, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());
        ((EditText) editor.findViewById(ViewIds.templateNameEdit)).setText("Breakout");
        ((Switch) editor.findViewById(ViewIds.templateDefaultSwitch)).setChecked(true);
        editor.findViewById(ViewIds.saveButton).performClick();
        // The condition is never true, so this waits two seconds for the save to complete.
        SignedInApp.waitFor(() -> false, 2000);

        // A new manager is used, so the listing comes from a fresh screen and not from the one
        // that created the template.
        AlertManagerActivity again = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        ((View) waitForView(again.getWindow().getDecorView(), "Alert templates").getParent()).performClick();
        // The "(default)" suffix shows that the default switch was saved.
        assertTrue(texts(again.getWindow().getDecorView()).toString(), SignedInApp.waitFor(
                () -> texts(again.getWindow().getDecorView()).contains("Breakout (default)"), 10000));

        // a new alert (as a quote row's "Add alert" opens it) starts from the default template, not the lower bound
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState());
        AppNavigation.openAlertsForItem(eurusd, again, null, null, app.getCurrentSession().getStreamHandler(), null);
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // The alert shows the expression with brackets, "( C2 )", unlike the keyboard's text.
        assertTrue(texts(alert.getWindow().getDecorView()).toString(),
                SignedInApp.waitFor(() -> texts(alert.getWindow().getDecorView()).contains("C1 OR NOT ( C2 )"), 10000));
        assertEquals("1 day", ((TextView) alert.findViewById(R.id.timescaleValue)).getText().toString());
        // The button is found by its refreshButton id, and its text is checked first so that a
        // wrong button fails here.
        Button use = alert.findViewById(ViewIds.refreshButton);                 // its templates to pick from
        assertEquals("Use template", use.getText().toString());
        use.performClick();
        // The dialog can still be missing right after the click, so it is checked for null before
        // its texts are read.
        assertTrue("the templates dialog lists it", SignedInApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Breakout"), 10000));
    }

    @After
    public void spinnersAsBefore() {
        // This clears the property this test set, so later tests run with Robolectric's default
        // spinners.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Polls up to 15 s for a view showing the text, then looks it up again because waitFor returns
     * only a boolean. If it is still missing, the assertion lists the root's texts. Otherwise it
     * returns a view that is not null.
     */
    private static View waitForView(View root, String text) throws InterruptedException {
        SignedInApp.waitFor(() -> find(root, text) != null, 15000);
        View v = find(root, text);
        assertTrue(text + " in " + texts(root), v != null);
        return v;
    }

}
