/*
 * Resets two workspaces of the demo session to their configured entries and turns the second one's
 * selected entries into stream-handler quotes. It then hands those quotes and the first workspace
 * to ListActionListener. The intent that the listener starts is replayed into the list editor,
 * whose adapter should then hold both sets. Pressing back and then the dialog's positive button
 * saves the list, and the first workspace's selected entries are read back by full key. Looper
 * idling and SignedInApp.waitFor give loading and saving time to finish before each check.
 */
package com.veldefen.ui.quotelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.BaseTradingSession;
import unnamed.ListActionListener;
import unnamed.ThemedAlertDialog;

/**
 * Signed in, adding two instruments to a quote list (the list action of search and quote menus) opens the list's
 * editor with them selected below the list's own; back saves them into the list.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddInstrumentsToListJobTest {

    @Test
    public void addedInstrumentsAreSavedIntoTheList() throws Exception {
        SignedInApp.demoUser();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        BaseTradingSession session = app.getCurrentSession();
        Workspace fx = session.getAppConfig().findWorkspace("FX");
        Workspace idx = session.getAppConfig().findWorkspace("IDX");
        fx.resetEntries(); // the configured instruments, as the quote lists load them when nothing is saved yet
        idx.resetEntries();
        List<Object> quotes = new ArrayList<>();
        // Each selected IDX entry becomes a stream quote; these quotes are the instruments added
        // to FX.
        for (Object item : idx.getEntries().getSelected()) {
            quotes.add(session.getStreamHandler().getOrCreateWorkspace((WorkspaceInstrument) item));
        }
        // A plain Activity acts as the launcher, so its shadow records the intent the listener
        // starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is invoked directly with a null view, which stands for the tap.
        new ListActionListener(from, quotes, fx).onClick(null);
        // Returns the recorded intent, or null if the listener started nothing.
        Intent opened = shadowOf(from).getNextStartedActivity();
        AddNewQuoteListInstrumentActivity editor = Robolectric.buildActivity(AddNewQuoteListInstrumentActivity.class, opened)
                .setup().visible().get();
        // One second of looper time lets the editor's posted loading fill its adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count is 4 + 2 = 6, so any missing or duplicated instrument changes it.
        assertEquals("the list's four and the two added", 6, editor.workspaceAdapter.getCount());

        editor.onBackPressed(); // asks to save
        ((ThemedAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for up to 20000 ms for the save to finish the editor.
        SignedInApp.waitFor(editor::isFinishing, 20000);
        assertTrue("the editor closes once saved", editor.isFinishing());
        List<String> keys = new ArrayList<>();
        for (Object quote : fx.getEntries().getSelected()) {
            keys.add(((WorkspaceInstrument) quote).getFullKey());
        }
        // The list's own four entries keep their order first, followed by the added IDX
        // instruments in their selected order.
        assertEquals(Arrays.asList("EURUSD|FX", "GBPUSD|FX", "USDJPY|FX", "XAUUSD|FX", "DAX|IDX", "SPX|IDX"), keys);
    }
}
