package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;

/**
 * Entitlements of the instruments that belong to trading accounts, kept in an entitlement
 * registry by symbol (name) and market (group). An instrument whose trading account the service
 * does not know has no entitlement (null).
 */
public class WorkspaceEntitlements {

    public final TradingAccountService tradingAccountService;
    public final EntitlementRegistry registry;

    public WorkspaceEntitlements(TradingAccountService tradingAccountService, EntitlementRegistry registry) {
        this.tradingAccountService = tradingAccountService;
        this.registry = registry;
    }

    /** Registers the listener for entitlement changes; true when it was not registered yet. */
    public boolean hasSubscription(AlertMapListener listener) {
        return registry.addListener(listener);
    }

    /** Unregisters the listener; true when it was registered. */
    public boolean hasEntitlement(AlertMapListener listener) {
        return registry.removeListener(listener);
    }

    public Boolean getInstrumentEntitlement(WorkspaceInstrument instrument) {
        VeldeFenTradingAccount account = tradingAccountService.findAccount(instrument.getAccountId(), instrument.getUsername());
        if (account == null) {
            return null;
        }
        return registry.getEntitlement(instrument.getSymbol(), account.getProviderId());
    }

    public void setEntitlement(String symbol, String market, boolean allowed) {
        registry.setEntitlement(symbol, market, allowed);
    }

    /** Fills in the value only where the symbol has none yet. */
    public void clearEntitlement(String symbol, String market, boolean permission) {
        registry.clearEntitlement(symbol, market, permission);
    }
}
