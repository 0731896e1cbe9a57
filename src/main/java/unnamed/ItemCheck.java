/*
 * Tab policy that allows accounts exactly when it allows positions, which requires the active
 * trading session's bridge to report a non-empty positions list.
 */
package unnamed;

import java.util.List;

public class ItemCheck extends TabManager {
    public ItemCheck(GeneralTradingSession session) {
        super(session);
    }

    @Override
    public boolean allowAccounts() {
        return allowPositions();
    }

    @Override
    public boolean allowPositions() {
        AccountTradingSession active = session.getTradingClientOf().getCore().getActiveSession();
        // No active session gives null, which counts the same as no positions.
        List brs = active == null ? null : active.getBridge().getPositions();
        return !(brs == null || brs.isEmpty());
    }
}
