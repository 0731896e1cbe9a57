/*
 * Sets up a session for one workspace. After the base constructor runs, the trading connection and
 * the shared environment's network config are initialized from the workspace. Its analyses config
 * is then stored in the trade settings under a fixed key and, when present, added as a chart
 * source.
 */
package unnamed;

public class GeneralTradingSession extends BaseTradingSession
{
    public GeneralTradingSession(final TradingSessionManager manager, final WorkspaceModel cfg, final AppEnvironment controller,
                           final UserAccount activeDash, final ConnectionListener scheduler, final ConnectionListener eventScheduler)
    {
        super(manager, controller, activeDash, scheduler, eventScheduler);
        getTradingClientOf().initTradeConnection(cfg);
        AppEnvironment2.getInstance().setNetworkConfig(cfg);

        final AnalysesConfig model = cfg.getContext().getAnalysesConfig();
        // The config is stored even when it is null; only the chart-source step below is guarded.
        tradeSettings.putEntry(model, "Veldefen_General");
        if (model != null)
        {
            chartEngine.addSource(model);
        }
    }

    @Override
    public TabManager createProviderRegistry()
    {
        return new ItemCheck(this);
    }
}
