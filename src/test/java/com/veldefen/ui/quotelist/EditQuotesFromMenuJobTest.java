/*
 * Opens the tab host for the demo user, whose current child is the quote list screen. It fires the
 * listener of the menu item titled "Edit list" and checks that the started intent names workspace
 * FX. That intent is replayed into EditQuotesActivity. After one adapter row is removed and the
 * save is confirmed on back, the test polls until the editor finishes. It then checks the
 * workspace's selected entries and also the text stored for the list, read back through
 * AccountGroup.
 */
package com.veldefen.ui.quotelist;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AccountGroup;
import unnamed.MenuItemModel;
import unnamed.ThemedAlertDialog;
import unnamed.ViewIds;

/** Signed in, the quote list menu's "Edit list" opens the quote editor on that list, its bar reading its title; an instrument taken out is saved. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class EditQuotesFromMenuJobTest {

    @Test
    public void editListOpensTheEditorAndSaves() throws Exception {
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup().visible().get();
        QuoteListActivity screen = (QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        // Two seconds of looper time let the first tab load its list and build its menu items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Scans every menu item; if none has the title, nothing is started and the next intent
        // read is null.
        for (Object item : screen.listFragment.getItems()) {
            if ("Edit list".equals(((MenuItemModel) item).getTitle())) {
                ((MenuItemModel) item).getListener().onClick(null);
            }
        }
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The first tab's list is FX, so the editor is opened on it.
        assertEquals("FX", opened.getStringExtra("WORKSPACE_NAME"));
        EditQuotesActivity editor = Robolectric.buildActivity(EditQuotesActivity.class, opened).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // FX starts with four instruments.
        assertEquals(4, editor.workspaceAdapter.getCount());
        assertTrue("the bar reads its title", SignedInApp.texts(editor.findViewById(ViewIds.action_bar)).contains("Edit list"));

        // Index 1 of EURUSD, GBPUSD, USDJPY, XAUUSD is GBPUSD, which leaves the three keys checked
        // below.
        editor.workspaceAdapter.removeItemAt(1); // what dragging GBPUSD out of the list does (TreeViewList's drop)
        editor.onBackPressed(); // asks to save
        ((ThemedAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loop idles the main looper so posted work runs, and sleeps so background saving can
        // progress. It ends once the editor finishes or after 20 s.
        long deadline = System.currentTimeMillis() + 20000;
        while (!editor.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Reports a timeout if the loop ended before the editor finished.
        assertTrue("the editor closes once saved", editor.isFinishing());
        List<String> keys = new ArrayList<>();
        for (Object quote : editor.workspace.getEntries().getSelected()) {
            keys.add(((WorkspaceInstrument) quote).getFullKey());
        }
        assertEquals(Arrays.asList("EURUSD|FX", "USDJPY|FX", "XAUUSD|FX"), keys);
        AbstractBaseApplication app = (AbstractBaseApplication) editor.getApplication();
        AccountGroup store = new AccountGroup(app, app.getCurrentSession().getSettings());
        // Reads the stored bytes back and decodes them as UTF-8.
        String saved = new String(store.openInput("tb_null_FX").readAllBytes(), StandardCharsets.UTF_8);
        // The saved text is the assertion message, so a failure shows what was written.
        assertTrue(saved, saved.contains("EURUSD") && saved.contains("XAUUSD") && !saved.contains("GBPUSD"));
    }
}
