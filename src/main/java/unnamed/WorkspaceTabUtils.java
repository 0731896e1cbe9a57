/*
 * Turns a Workspace into an archived Portfolio and opens it as a tab. buildPortfolioModel names
 * the portfolio from the workspace and adds one Holding per workspace instrument, each resolved
 * through the QuoteMonitorManager. openWorkspaceTab builds that model from the current session,
 * applies user settings and registers the portfolio with the session's PortfolioManager. It then
 * puts a new tab where any tab with the same title was, refreshes the tabs, sets the search text
 * and finally posts an event to the main handler.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.tabs.GeneralTabItem;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTabs.TabItem;

import java.io.IOException;

public abstract class WorkspaceTabUtils {

  public static Portfolio buildPortfolioModel(Workspace workspace, QuoteMonitorManager handler) {

    Portfolio model = new Portfolio(
        workspace.getBasicWorkspace().getDisplayName(),
        Portfolio.defaultCurrency
    );

    model.setOriginalName(workspace.getTitle());
    // Every portfolio built here is archived and uses the default currency.
    model.setArchived(true);

    Iterable<WorkspaceInstrument> instruments = (Iterable<WorkspaceInstrument>) workspace.getEntries().getInstruments();
    for (WorkspaceInstrument inst : instruments) {
      model.addHolding(new Holding(handler.getOrCreateWorkspace(inst)));
    }

    return model;
  }


  public static void openWorkspaceTab(Workspace workspace, AbstractBaseApplication app) throws IOException {

    final BaseTradingSession session = app.getCurrentSession();
    final Portfolio model = buildPortfolioModel(workspace, session.getStreamHandler());

    AppUtils.applyUserSettings(app, workspace.getTitle());

    final PortfolioManager tradeEvents = session.getTradeEvents();
    tradeEvents.addItem(model);
    tradeEvents.notifyChangedWith(true);

    final TabManager helper = session.getProviderRegistry();

    // A new tab goes first; when a tab with this title exists, it is removed and the new tab takes
    // its old position, so an old tab at position 3 is replaced at 3.
    int index = 0;
    TabItem tab = helper.findTab(workspace.getTitle());
    if (tab != null) {
      index = helper.getTabs().indexOf(tab);
      helper.getTabs().remove(tab);
    }

    helper.insertTab(
        new GeneralTabItem(
            11,
            model.getDisplayName(),
            model.getOriginalName(),
            "Portfolios"),
        index);
    helper.refreshTabs(app.getCurrentActivity());

    AppNavigation.setSearchText(model.getOriginalName());

    final AppEventBus eventBus = AppEventBus.getInstance();
    // Queued on the main handler instead of firing event 8 from inside this call.
    AbstractBaseApplication.mainHandler.post(new Runnable() {
      @Override
      public void run() {
        eventBus.fire(8);
      }
    });
  }

}
