package com.veldefen.ui.quotelist;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ViewIds;

/**
 * Signed in, every price cell (bid and ask) of the first tab's quote rows, and of the IDX tab's once it is tapped, is
 * drawn inside its row under its column's header; the row's up/down bar is as high as the row.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class QuoteRowCellsTest {

    private static final String FIGURE = "[0-9.]+ *";

    @Test
    public void bidAndAskCellsLieWithinTheRow() throws Exception {
        Intent main = SignedInApp.demoUser();
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, main).setup().visible().get();
        cellsUnderTheirHeaders(tabs);
        // a list opened from its tab after the first one was drawn
        SignedInApp.tap(SignedInApp.find(tabs.getWindow().getDecorView(), "IDX"));
        assertEquals("IDX", tabs.getTabHost().getCurrentTabTag());
        cellsUnderTheirHeaders(tabs);
    }

    private static void cellsUnderTheirHeaders(EditableTabActivity tabs) throws Exception {
        QuoteListFragment fragment = ((QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity()).listFragment;
        QuotesListView list = fragment.listView;
        // until the first row's cells read the figures that the quotes bring
        SignedInApp.waitFor(() -> find(list.getChildAt(0)) != null && find(list.getChildAt(0)).getChildCount() > 0
                && ((TextView) find(list.getChildAt(0)).getChildAt(0)).getText().toString().matches(FIGURE), 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup rowView = (ViewGroup) list.getChildAt(0);
        QuoteRow row = find(rowView);
        assertEquals("bid and ask cells", 2, row.getChildCount());
        // the row's up/down bar stands as high as the row, drawn in its colour
        View bar = rowView.findViewById(ViewIds.statusBar);
        assertEquals("status bar of the " + rowView.getHeight() + " px row", rowView.getHeight(), bar.getHeight());
        assertEquals(((ColorDrawable) bar.getBackground()).getColor(),
                SignedInApp.draw(rowView).getPixel(bar.getLeft() + 1, rowView.getHeight() / 2));
        for (int i = 0; i < row.getChildCount(); i++) {
            Rect cell = new Rect();
            row.getChildAt(i).getDrawingRect(cell);
            rowView.offsetDescendantRectToMyCoords(row.getChildAt(i), cell);
            assertTrue("cell " + i + " " + cell + " inside the row " + rowView.getWidth() + "x" + rowView.getHeight(),
                    cell.width() > 0 && cell.left >= 0 && cell.right <= rowView.getWidth()
                            && cell.top >= 0 && cell.bottom <= rowView.getHeight());
            // the figure reads under its column's header (Bid, Ask)
            TextView header = (TextView) fragment.tableLayout.headerRow.getChildAt(i);
            int[] h = new int[2];
            int[] c = new int[2];
            header.getLocationInWindow(h);
            row.getChildAt(i).getLocationInWindow(c);
            int middle = c[0] + row.getChildAt(i).getWidth() / 2;
            assertTrue(header.getText() + " " + ((TextView) row.getChildAt(i)).getText() + " at " + middle,
                    ((TextView) row.getChildAt(i)).getText().toString().matches(FIGURE)
                            && middle >= h[0] && middle <= h[0] + header.getWidth());
        }
    }

    private static QuoteRow find(View view) {
        if (view instanceof QuoteRow) {
            return (QuoteRow) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                QuoteRow row = find(((ViewGroup) view).getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
