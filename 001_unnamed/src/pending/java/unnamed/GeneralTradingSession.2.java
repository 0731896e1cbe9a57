package unnamed;

/**
 * Session that sets the global network configuration from the workspace and registers its context
 * ID under a fixed name.
 */
public class GeneralTradingSession extends BaseTradingSession {

   public GeneralTradingSession(TradingSessionManager manager,
         final WorkspaceModel config, SessionHandle controller, UserAccount activeDash, RequestScheduler scheduler, RequestScheduler eventScheduler) {
      super(manager, controller, activeDash, scheduler, eventScheduler);
      AppEnvironment2.getInstance().setNetworkConfig(config);
      registry.register(config.getContext().getId(), "Veldefen_General");
   }

   @Override
   public TabManager createProviderRegistry() {
      return new GeneralTabManager(this);
   }
}
