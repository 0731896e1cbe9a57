package com.veldefen.ui.quotelist;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

/** Signed in, every price cell (bid and ask) of the first tab's quote rows is drawn inside its row. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class QuoteRowCellsTest {

    @Test
    public void bidAndAskCellsLieWithinTheRow() throws Exception {
        Intent main = SignedInApp.demoUser();
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, main).setup().visible().get();
        QuotesListView list = ((QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity()).listFragment.listView;
        long deadline = System.currentTimeMillis() + 30000;
        while ((list.getChildCount() == 0 || find(list.getChildAt(0)) == null) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup rowView = (ViewGroup) list.getChildAt(0);
        QuoteRow row = find(rowView);
        assertEquals("bid and ask cells", 2, row.getChildCount());
        for (int i = 0; i < row.getChildCount(); i++) {
            Rect cell = new Rect();
            row.getChildAt(i).getDrawingRect(cell);
            rowView.offsetDescendantRectToMyCoords(row.getChildAt(i), cell);
            assertTrue("cell " + i + " " + cell + " inside the row " + rowView.getWidth() + "x" + rowView.getHeight(),
                    cell.width() > 0 && cell.left >= 0 && cell.right <= rowView.getWidth()
                            && cell.top >= 0 && cell.bottom <= rowView.getHeight());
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
