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
import com.veldefen.start.SignedIn;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.TabItem;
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
import unnamed.CreateQuoteListAction;
import unnamed.BaseTradingSession;
import unnamed.TabManager;
import unnamed.UserWorkspaceStore;
import unnamed.ThemedAlertDialog;

/** Signed in, a list created from the quote list menu opens the add-tab screen with the new list as its first tab; saving keeps the tab. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class AddQuoteListTabJobTest {

    @Test
    public void createListAddsItsTab() throws Exception {
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup().visible().get();
        QuoteListActivity screen = (QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the menu's "Create list" (CreateQuoteListAction) hands the name the user typed to onValueEntered; its dialog
        // only opens for app variants whose feature list holds com.veldefen.quotelist.create_user_list (this one lists none)
        new CreateQuoteListAction(screen, null).onValueEntered("Metals");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        AddQuoteListTabActivity adder = Robolectric.buildActivity(AddQuoteListTabActivity.class, opened).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the served tabs after the lists (the tab editor leaves Markets, Tutorials, Settings and sign-out out)
        assertEquals(Arrays.asList("Metals", "FX", "IDX", "NASDAQ", "CRYPTO", "News", "Calendar", "Alert Manager", "Dashboard",
                "Research", "Trade", "Payments", "Help", "Signals", "Brokers", "My board"), adder.getActiveTagList());

        adder.onBackPressed(); // asks to save
        ((ThemedAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long deadline = System.currentTimeMillis() + 20000;
        while (!adder.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue("the screen closes once saved", adder.isFinishing());
        AbstractBaseApplication app = (AbstractBaseApplication) adder.getApplication();
        BaseTradingSession session = app.getCurrentSession();
        assertEquals("Metals", session.getAppConfig().findWorkspace("Metals").getTitle());
        // read back as the app loads the tabs at sign-in
        TabManager tabManager = session.getProviderRegistry();
        tabManager.getTabs().clear();
        tabManager.restoreTabs(UserWorkspaceStore.getUserPreferences(app, session.getSettings()), app.getServiceLocator(), app);
        List<String> order = new ArrayList<>();
        for (Object tab : tabManager.getTabs()) {
            order.add(((TabItem) tab).getKey());
        }
        assertEquals(Arrays.asList("Metals", "FX", "IDX", "NASDAQ", "CRYPTO", "News", "Calendar", "Alert Manager", "Dashboard",
                "Research", "Trade", "Payments", "Help", "Signals", "Brokers", "My board", "Markets", "Tutorials", "Settings", "Sign Out"), order);
    }
}
