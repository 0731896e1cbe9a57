/*
 * Renames the first quote list through its menu item "Rename list" and the input dialog that the
 * item opens, then reads the visible texts of the tab screen and the workspace named by the
 * current tab's tag. It then signs out through the "Sign Out" tab and its confirmation dialog,
 * fills in and submits the login screen, and builds a new tab screen from whichever intent the
 * sign-in starts. The rename and collect helpers do the dialog driving and the view-tree walk, and
 * the test calls them in that order.
 */
package com.veldefen.ui.quotelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.EditableTabHost;
import com.veldefen.ui.LoginActivity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import unnamed.ViewIds;
import java.time.Duration;
import com.veldefen.core.data.model.Workspace;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.InputDialog;
import unnamed.MenuItemModel;

/**
 * Signed in, the quote list menu's "Rename list" renames the list: its tab shows the new name, the list keeps its
 * quotes, and after signing out and in again its tab shows once under the new name, the list keeps its code and shows
 * its quotes; an empty name is refused with its own message.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class RenameListJobTest {

    @Test
    public void renamedListKeepsItsTabAndQuotes() throws Exception {
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup().visible().get();
        QuoteListActivity screen = (QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        // Runs two simulated seconds of queued main-thread work so the list and its menu are ready
        // before rename is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The empty name is tried first, and its refusal is read from the latest toast rather than
        // from the dialog.
        rename(screen, "");
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        rename(screen, "Majors");
        // The condition is always false, so this call only gives the rename time to reach the tab
        // strip.
        SignedInApp.waitFor(() -> false, 2000);

        List<String> texts = new ArrayList<>();
        collect(tabs.getWindow().getDecorView(), texts);
        assertTrue("the tab shows the new name: " + texts, texts.contains("Majors") && !texts.contains("FX"));
        // The current tab's tag is the key that findWorkspace looks up, so this reads the list
        // behind the renamed tab.
        Workspace list = screen.getUserSession().getAppConfig().findWorkspace(tabs.getTabHost().getCurrentTabTag());
        assertEquals("the tab's list keeps its quotes", 4, list.getEntries().getSelected().getSize());

        // signed out and in again, the saved configuration shows the renamed list once, under its tab, with its quotes
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Sign-out is reached by clicking the content view of the tab spec tagged "Sign Out",
        // whether or not that view is shown.
        for (Object spec : EditableTabHost.getTabs(tabs.getTabHost())) {
            if ("Sign Out".equals(((EditableTabHost.TabSpec) spec).getTag())) {
                EditableTabHost.TabSpec.getContentView((EditableTabHost.TabSpec) spec).performClick();
            }
        }
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and later checks see only the intents started after sign-out.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what signing out starts counts
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog's positive button starts the next activity, which is then built as
        // the login screen.
        SignedInApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30000);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        SignedInApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || shadowOf(login).peekNextStartedActivity() != null, 60000);
        Intent next = shadowOf(app).getNextStartedActivity();
        EditableTabActivity again = Robolectric.buildActivity(EditableTabActivity.class, next != null ? next : shadowOf(login).getNextStartedActivity())
                .setup().visible().get();
        QuoteListActivity restored = (QuoteListActivity) again.getLocalActivityManager().getCurrentActivity();
        SignedInApp.waitFor(() -> restored.listFragment.listView.getChildCount() == 4, 30000);
        texts.clear();
        collect(again.getWindow().getDecorView(), texts);
        // Counting occurrences rather than using contains makes a tab restored twice under
        // "Majors" fail this check.
        assertEquals("tabs: " + texts, 1, java.util.Collections.frequency(texts, "Majors"));
        assertFalse("tabs: " + texts, texts.contains("FX"));
        assertEquals("the renamed list keeps its code", "FX", restored.workspace.getBasicWorkspace().getCode());
        assertEquals("and shows its quotes", 4, restored.listFragment.listView.getChildCount());
    }

    // Calls every menu item titled "Rename list" with a null view, then relies on the latest
    // dialog being the InputDialog that the click opened.
    private static void rename(QuoteListActivity screen, String name) {
        for (Object item : screen.listFragment.getItems()) {
            if ("Rename list".equals(((MenuItemModel) item).getTitle())) {
                ((MenuItemModel) item).getListener().onClick(null);
            }
        }
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.setInputText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the dialog's result, such as the toast for an empty name, take
        // effect before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<String> out) {
        // Hidden subtrees and empty texts are skipped, so only labels a user could see are
        // gathered.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
