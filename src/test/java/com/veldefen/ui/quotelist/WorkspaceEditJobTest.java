package com.veldefen.ui.quotelist;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTabs.TabItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.BaseTradingSession;
import unnamed.TabManager;
import unnamed.UserWorkspaceStore;
import unnamed.WorkspaceCollection;
import unnamed.WorkspaceWriter;

/**
 * Editing the workspace of the signed-in user: a quote list's instruments removed, reordered and added, and the tabs
 * reordered, saved through the app's config store and read back as the app loads them.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkspaceEditJobTest {

    @Test
    public void editedQuoteListAndTabsAreReadBack() throws Exception {
        SignedInApp.demoUser();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        BaseTradingSession session = app.getCurrentSession();
        boolean demo = session.getSettings().isDemoMode();

        // instruments: FX loses its second one, its last moves first, and IDX's first is added at the end
        Workspace fx = session.getAppConfig().findWorkspace("FX");
        Workspace idx = session.getAppConfig().findWorkspace("IDX");
        fx.resetEntries(); // the configured instruments, as the quote list loads them when nothing is saved yet
        idx.resetEntries();
        WorkspaceCollection entries = fx.getEntries();
        List<WorkspaceInstrument> kept = new ArrayList<>();
        for (Object item : entries.getSelected()) {
            kept.add((WorkspaceInstrument) item);
        }
        kept.remove(1);
        kept.add(0, kept.remove(kept.size() - 1));
        kept.add((WorkspaceInstrument) idx.getEntries().getSelected().get(0));
        entries.clearSelected();
        for (WorkspaceInstrument instrument : kept) {
            entries.addSelected(instrument);
        }
        UserWorkspaceStore store = new UserWorkspaceStore(app, session.getSettings());
        store.saveWorkspaceFile(fx, demo);

        // tabs: a new order
        TabManager tabs = session.getProviderRegistry();
        tabs.setTabOrder(Arrays.asList("NASDAQ", "CRYPTO", "FX", "IDX"), new ArrayList<String>(), app);
        tabs.saveTabsToPrefs(null, app);

        WorkspaceWriter.write(fx, store, app.getServiceLocator().getLogger(), demo, app.getSubscriptionManager());
        List<String> readBack = new ArrayList<>();
        for (Object item : fx.getEntries().getSelected()) {
            readBack.add(((WorkspaceInstrument) item).getFullKey());
        }
        assertEquals(Arrays.asList("XAUUSD|FX", "EURUSD|FX", "USDJPY|FX", "DAX|IDX"), readBack);

        tabs.getTabs().clear();
        tabs.restoreTabs(UserWorkspaceStore.getUserPreferences(app, session.getSettings()), app.getServiceLocator(), app);
        List<String> order = new ArrayList<>();
        for (Object tab : tabs.getTabs()) {
            order.add(((TabItem) tab).getKey());
        }
        // the served tabs follow the lists in their new order
        assertEquals(Arrays.asList("NASDAQ", "CRYPTO", "FX", "IDX", "News", "Calendar", "Alert Manager", "Dashboard", "Research", "Trade", "Payments", "Help", "Signals", "Brokers",
                "Markets", "Tutorials", "Settings", "Sign Out", "My board"), order);
    }
}
