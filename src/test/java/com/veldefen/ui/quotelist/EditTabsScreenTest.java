package com.veldefen.ui.quotelist;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.ViewIds;

/** Signed in, the tab editor (base of the add-tab screens) lists the user's quote lists as selected tabs, in order, then the served tabs. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class EditTabsScreenTest {

    static {
        // the login screen waits for the user: no need to wait for it to start something by itself
        System.setProperty("start.wait", "2");
    }

    @Test
    public void selectedTabsAreTheUsersQuoteListsInOrder() throws Exception {
        SignedInApp.signIn();

        EditTabsActivity editor = Robolectric.buildActivity(EditTabsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> expected = new ArrayList<>();
        for (Object list : ((AbstractBaseApplication) editor.getApplication()).getCurrentSession().getAppConfig().getPrimaryList()) {
            expected.add(((Workspace) list).getTitle());
        }
        // then the served tabs (the tab editor leaves Markets, Tutorials, Settings and sign-out out)
        expected.addAll(List.of("News", "Calendar", "Alert manager", "Dashboard", "Research", "Trade", "Payments", "Help", "Signals", "Brokers",
                "My board"));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < editor.activeList.getAdapter().getCount(); i++) {
            labels(editor.activeList.getAdapter().getView(i, null, editor.activeList), shown);
        }
        assertEquals(expected, shown);
    }

    private static void labels(View view, List<String> out) {
        if (view instanceof TextView && view.getId() == ViewIds.itemLabel) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
