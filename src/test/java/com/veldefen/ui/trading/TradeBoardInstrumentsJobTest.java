/*
 * Walks the trade-board flow end to end with the demo account signed in. Robolectric only records
 * the screens an activity starts, so each step takes the intent the previous screen started and
 * builds that activity by hand. Private helpers carry the steps: started waits for the next
 * recorded intent, save backs out of an editor and confirms its dialog, click and clickShown fire
 * menu items by title, and texts with collect gather visible text for the assertions. The order
 * matters: the board must exist before instruments are added to it, and both must be added before
 * the board's tab is opened.
 */
package com.veldefen.ui.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.quotelist.AbstractEditActivity;
import com.veldefen.ui.quotelist.trading.TradingFullQuoteActivity;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import com.veldefen.ui.trading.tradeboard.TradeboardQuoteListActivity;
import com.veldefen.ui.views.editableTabs.TabItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import unnamed.MenuItemModel;
import unnamed.ThemedAlertDialog;
import unnamed.TradeboardFragment;
import unnamed.AccountTradingSession;

/**
 * With the local MT4 demo account signed in, the user adds a trade board from the trading tab's menu ("Add tradeboard":
 * its name, then the add-tab screen), adds two instruments to it from their trading full quotes ("Add to board", the
 * board picked, the add-instrument screen), sees both on the board's screen (its tab), takes one out in the board's
 * "Edit list" screen and sees the board without it.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class TradeBoardInstrumentsJobTest {

    static {
        // Set in a static initializer so the property is already in place when the test starts;
        // the other job tests set it to "2".
        System.setProperty("start.wait", "2000");
    }

    @Test
    public void addBoardAddTwoInstrumentsEditIt() throws Exception {
        // The session supplies the account and its bridge, which build each instrument's
        // full-quote workspace in the loop below.
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        TradingQuoteListActivity trade = Robolectric.buildActivity(TradingQuoteListActivity.class).setup().visible().get();
        // Waits up to 15 s for the quote adapter to hold at least one row, so the menu steps below
        // run against a loaded list.
        SignedInApp.waitFor(() -> trade.listFragment.listView.getQuoteAdapter().getCount() > 0, 15000);

        // click finds the menu item by title and calls its listener directly with a null view; it
        // throws if no item has that title.
        click(trade.listFragment.getItems(), "Add tradeboard");
        // The name prompt is read as the latest shown dialog, so no other dialog may open between
        // the menu click and this line.
        ThemedAlertDialog name = (ThemedAlertDialog) ShadowDialog.getLatestDialog();
        find(name.getWindow().getDecorView(), EditText.class).setText("Majors");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The add-tab screen is built from the recorded intent, so it gets the same extras the
        // trade screen put on it.
        AddTradeBoardTabActivity tabs = Robolectric.buildActivity(AddTradeBoardTabActivity.class,
                started(trade, AddTradeBoardTabActivity.class)).setup().visible().get();
        // The board just named is expected as the first active tag.
        assertEquals("Majors", tabs.getActiveTagList().get(0));
        save(tabs);

        // Each pass adds one symbol to "Majors", so after two passes the board holds EURUSD and
        // GBPUSD.
        for (String symbol : new String[] {"EURUSD", "GBPUSD"}) {
            // The full quote is opened from the trade screen with the board fragment's workspace.
            app.openTradingFullQuote(TradingPositionsActivity.createWorkspace(app, session.getAccount(),
                    session.getBridge().getVisibleInstrument(symbol)), 0, trade, ((TradeboardFragment) trade.listFragment).getWorkspace());
            TradingFullQuoteActivity fullQuote = Robolectric.buildActivity(TradingFullQuoteActivity.class,
                    started(trade, TradingFullQuoteActivity.class)).setup().visible().get();
            ActionBarView bar = ((ActionBarViewDelegate) fullQuote.actionBar).actionBar;
            SignedInApp.waitFor(() -> bar.actionMenu.getChildCount() > 0, 20000);
            bar.actionMenu.getChildAt(bar.actionMenu.getChildCount() - 1).performClick(); // the overflow button
            clickShown(ActionBarView.getPopupMenu(bar).contentView, "Add to board");
            // The picker lists "My board" at position 0 and the new "Majors" at position 1.
            ListView boards = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(Arrays.asList("My board", "Majors"), Arrays.asList(boards.getAdapter().getItem(0), boards.getAdapter().getItem(1)));
            // Position 1 and id 1 select "Majors" before the positive button confirms the choice.
            boards.performItemClick(null, 1, 1);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // With a null class, started takes the first recorded screen whose class name does not
            // end in EditableTabActivity; that class is then loaded by name to build the screen.
            Intent adding = started(fullQuote, null);
            AbstractEditActivity<?> add = (AbstractEditActivity<?>) Robolectric.buildActivity(
                    Class.forName(adding.getComponent().getClassName()).asSubclass(Activity.class), adding).setup().visible().get();
            // The add-instrument screen must show both the board name and the symbol being added.
            assertTrue(texts(add).toString(), texts(add).containsAll(Arrays.asList("Majors", symbol)));
            save(add);
        }

        // If several tabs have the key "Majors", the last one's intent is used.
        Intent boardTab = null;
        for (Object tab : app.getCurrentSession().getProviderRegistry().getTabs()) {
            if ("Majors".equals(((TabItem) tab).getKey())) boardTab = ((TabItem) tab).createIntent(app.getCurrentSession(), app);
        }
        // The controller is kept so the board can be paused and resumed after the edit.
        ActivityController<TradeboardQuoteListActivity> boardScreen = Robolectric.buildActivity(TradeboardQuoteListActivity.class, boardTab).setup().visible();
        TradeboardQuoteListActivity board = boardScreen.get();
        SignedInApp.waitFor(() -> texts(board).contains("EURUSD"), 10000);
        assertTrue(texts(board).toString(), texts(board).containsAll(Arrays.asList("GBPUSD", "EURUSD")));

        click(board.listFragment.getItems(), "Edit list");
        TradeBoardEditInstrumentsActivity editor = Robolectric.buildActivity(TradeBoardEditInstrumentsActivity.class,
                started(board, TradeBoardEditInstrumentsActivity.class)).setup().visible().get();
        assertTrue(texts(editor).toString(), texts(editor).containsAll(Arrays.asList("GBPUSD", "EURUSD")));
        editor.workspaceAdapter.removeItemAt(1); // what dragging EURUSD out of the board's list does (TreeViewList's drop)
        save(editor);
        // Pause then resume takes the board through onResume again, as coming back from the editor
        // would; the wait below allows 10 s for EURUSD to leave the list.
        boardScreen.pause().resume(); // back on the board
        SignedInApp.waitFor(() -> !texts(board).contains("EURUSD"), 10000);
        assertTrue(texts(board).toString(), texts(board).contains("GBPUSD"));
        assertFalse(texts(board).toString(), texts(board).contains("EURUSD"));
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }

    /** Back, then "Save" in the dialog that asks; the screen closes once saved. */
    private static void save(Activity screen) throws InterruptedException {
        // On these editing screens, back raises the save prompt; its positive button is the Save
        // choice.
        screen.onBackPressed();
        ((ThemedAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor's result is asserted, so a screen that does not finish within 20 s fails with
        // this message.
        assertTrue("the screen closes once saved", SignedInApp.waitFor(screen::isFinishing, 20000));
    }

    /** The next screen that {@code from} starts (of class {@code screen}, or any but the tab screen). */
    private static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        // A one-element array lets the lambda keep the match, since a local captured by a lambda
        // must be effectively final.
        Intent[] found = new Intent[1];
        SignedInApp.waitFor(() -> {
            // getNextStartedActivity removes the intent from the shadow's queue, so an intent that
            // does not match is dropped and each poll sees only later starts.
            Intent i = shadowOf(from).getNextStartedActivity();
            String name = i == null ? null : i.getComponent().getClassName();
            // Example: with screen null, an intent for a class ending in EditableTabActivity is
            // skipped and the next recorded one is taken.
            if (name != null && (screen == null ? !name.endsWith("EditableTabActivity") : name.equals(screen.getName()))) found[0] = i;
            return found[0] != null;
        }, 10000);
        // Returns null if nothing matched within 10 s, because waitFor's result is not checked
        // here.
        return found[0];
    }

    private static void click(List<?> items, String title) {
        for (Object item : items) {
            // Every item is cast to MenuItemModel, so any other kind of item throws
            // ClassCastException.
            if (title.equals(((MenuItemModel) item).getTitle())) {
                ((MenuItemModel) item).getListener().onClick(null);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    /** Clicks the shown popup row whose menu item has this title. */
    private static void clickShown(View v, String title) {
        // A row is matched by the MenuItemModel in its tag, not by its text, and performClick must
        // report the click as handled.
        if (v.getTag() instanceof MenuItemModel && title.equals(((MenuItemModel) v.getTag()).getTitle())) {
            assertTrue(v.performClick());
            return;
        }
        // The walk goes on through the remaining children after a match, so two rows with the same
        // title would both be clicked.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickShown(((ViewGroup) v).getChildAt(i), title);
    }

    // Depth-first in pre-order: the view itself first, then each child's subtree, returning the
    // first instance found or null.
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so text inside a hidden
        // parent is never collected.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so the list holds only text a user can read.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
