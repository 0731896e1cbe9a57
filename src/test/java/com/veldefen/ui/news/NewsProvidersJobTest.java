package com.veldefen.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.views.editableTreeView.TreeViewList;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.NewsListFragment;
import unnamed.ThemedAlertDialog;
import unnamed.ViewIds;

/**
 * Signed in, the news list's "News providers", tapped in its overflow menu, opens the provider editor (its search modes
 * shown while its search box has focus); a provider dragged from the selected list to the
 * available one and saved no longer feeds the news list: only the other provider's (forex) headlines are shown. A
 * provider's row reads its name (the served description), and tapped tells it; a word typed in the search box
 * leaves the providers that hold it.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsProvidersJobTest {

    static final String[] FOREX = {"Euro", "British Pound", "US Dollar", "Gold"};

    @Test
    public void providerTakenOffLeavesTheNewsList() throws Exception {
        SignedInApp.demoUser();
        ActivityController<NewsListActivity> controller = Robolectric.buildActivity(NewsListActivity.class).setup().visible();
        NewsListActivity news = controller.get();
        ListView list = ((NewsListFragment) news.getSupportFragmentManager().findFragmentByTag("NewsList")).newsListView;
        assertTrue("both providers' headlines", SignedInApp.waitFor(() -> titles(list).stream().anyMatch(t -> t.startsWith("DAX Index")), 20000));

        ActionBarView bar = ((ActionBarViewDelegate) news.actionBar).actionBar;
        SignedInApp.tap(bar.actionMenu.getChildAt(bar.actionMenu.getChildCount() - 1)); // the overflow: Search, News providers
        SignedInApp.tap(SignedInApp.find(shadowOf(news.getApplication()).getLatestPopupWindow().getContentView(), "News providers"));
        SignedInApp.waitFor(() -> shadowOf(news.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent opened = shadowOf(news.getApplication()).getNextStartedActivity();
        assertNotNull("the provider editor opens", opened);
        controller.pause();
        EditNewsProviderActivity editor = Robolectric.buildActivity(EditNewsProviderActivity.class, opened).setup().visible().get();
        TreeViewList selected = editor.findViewById(ViewIds.selectedTree);
        TreeViewList available = editor.findViewById(ViewIds.availableTree);
        SignedInApp.waitFor(() -> false, 500);
        assertEquals("[Local, Local forex news, Local news]", rows(selected).toString());
        assertEquals("[]", rows(available).toString());
        SignedInApp.tap(editor.findViewById(ViewIds.searchEdit)); // the search box's modes show while it has focus
        assertTrue(editor.findViewById(ViewIds.rankRadio).getHeight() > 0 && editor.findViewById(ViewIds.alphaRadio).getHeight() > 0);

        int fx = rows(selected).indexOf("Local forex news");
        selected.performItemClick(selected.getChildAt(fx), fx, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().toString(), ShadowToast.getTextOfLatestToast().toString().startsWith("Local forex news\n"));

        // the "Local news" row is dragged by its handle out of the selected list, over to the available list
        View row = selected.getChildAt(rows(selected).indexOf("Local news"));
        View handle = row.findViewById(ViewIds.dragHandle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        selected.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        selected.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + selected.getWidth(), y, 0));
        selected.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + selected.getWidth(), y, 0));
        SignedInApp.waitFor(() -> false, 500);
        assertEquals("[Local, Local forex news]", rows(selected).toString());
        assertEquals("[Local, Local news]", rows(available).toString());

        // a typed word leaves in the lists only the providers that hold it (Alphabetical: in their name; By rank: in
        // their group, Local, which holds no "forex"); the empty box shows them all again
        EditText box = editor.findViewById(ViewIds.searchEdit);
        SignedInApp.tap(box);
        List<String> shown = new ArrayList<>();
        SignedInApp.tap(editor.findViewById(ViewIds.alphaRadio));
        box.setText("forex");
        SignedInApp.settle(300);
        shown.add(rows(selected) + " " + rows(available));
        SignedInApp.tap(editor.findViewById(ViewIds.rankRadio));
        SignedInApp.settle(300);
        shown.add(rows(available).toString());
        box.setText("");
        SignedInApp.settle(300);
        shown.add(rows(selected) + " " + rows(available));
        assertEquals(List.of("[Local, Local forex news] []", "[]", "[Local, Local forex news] [Local, Local news]"), shown);

        editor.onBackPressed(); // asks to save
        ThemedAlertDialog save = (ThemedAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Save changes", "Do you want to save your changes?", "Discard", "Save"),
                SignedInApp.texts(save.getWindow().getDecorView()));
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the editor closes once saved", SignedInApp.waitFor(editor::isFinishing, 20000));

        controller.resume();
        assertTrue("only the forex provider's headlines", SignedInApp.waitFor(() -> !titles(list).isEmpty()
                && titles(list).stream().allMatch(t -> List.of(FOREX).stream().anyMatch(t::startsWith)), 20000));
    }

    /** The texts of the tree rows shown. */
    static List<String> rows(TreeViewList tree) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView text = tree.getChildAt(i).findViewById(ViewIds.treeItemText);
            rows.add(text == null ? "" : text.getText().toString());
        }
        return rows;
    }

    /** The headline titles that the news list's rows show, scrolled through from the top. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int first = 0; first < list.getCount(); first += Math.max(1, list.getChildCount())) {
            list.setSelection(first);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount() && list.getFirstVisiblePosition() + i >= first; i++) {
                TextView title = list.getChildAt(i).findViewById(ViewIds.news_title);
                if (title != null && title.getText().length() > 0) {
                    titles.add(title.getText().toString());
                }
            }
        }
        list.setSelection(0);
        return titles;
    }
}
