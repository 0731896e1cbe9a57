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
import com.veldefen.ui.views.editableTabs.TabItem;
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
import unnamed.TabManager;
import unnamed.UserWorkspaceStore;

/**
 * Signed in, the quote list menu's "Rename list" renames the list: its tab shows the new name, the list keeps its
 * quotes and the tabs restored at the next sign-in hold it once; an empty name is refused with its own message.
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        rename(screen, "");
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        rename(screen, "Majors");
        SignedInApp.waitFor(() -> false, 2000);

        List<String> texts = new ArrayList<>();
        collect(tabs.getWindow().getDecorView(), texts);
        assertTrue("the tab shows the new name: " + texts, texts.contains("Majors") && !texts.contains("FX"));
        TabManager registry = screen.getUserSession().getProviderRegistry();
        Workspace list = screen.getUserSession().getAppConfig().findWorkspace(tabs.getTabHost().getCurrentTabTag());
        assertEquals("the tab's list keeps its quotes", 4, list.getEntries().getSelected().getSize());

        // the next sign-in restores the saved tabs and merges the lists into them: the list shows once
        registry.getTabs().clear();
        registry.restoreTabs(UserWorkspaceStore.getUserPreferences(screen, screen.getUserSession().getSettings()),
                screen.getAppInstance().getServiceLocator(), screen);
        List<String> names = new ArrayList<>();
        for (Object tab : registry.getTabs()) {
            names.add(((TabItem) tab).getName());
        }
        assertEquals("tabs: " + names, 1, java.util.Collections.frequency(names, "Majors"));
        assertFalse("tabs: " + names, names.contains("FX"));
    }

    private static void rename(QuoteListActivity screen, String name) {
        for (Object item : screen.listFragment.getItems()) {
            if ("Rename list".equals(((MenuItemModel) item).getTitle())) {
                ((MenuItemModel) item).getListener().onClick(null);
            }
        }
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.setInputText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<String> out) {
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
