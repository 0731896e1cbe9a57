/*
 * Listens for account updates from the trading API. Each update refreshes the account info with
 * the fields in ACCOUNT_FIELDS and announces the new data over the trading link. The snapshot,
 * lost-update and unsubscribe callbacks only write debug log lines.
 */
package unnamed;

import com.almevia.swan.SwanTrading;
import com.almevia.swan.api.soldanor.fields.FieldAccountRs;

public class AccountUpdateListener implements SoldanorListener {

    public static final ItemIndex ACCOUNT_FIELDS = new ItemIndex(new FieldAccountRs[]{
            FieldAccountRs.ItemKey, FieldAccountRs.Command,
            FieldAccountRs.SequenceNumber_Era, FieldAccountRs.SequenceNumber_Number, FieldAccountRs.UpdateType,
            FieldAccountRs.Key, FieldAccountRs.CashBalance, FieldAccountRs.OpenPnl, FieldAccountRs.NetEquity,
            FieldAccountRs.MarginRequirement, FieldAccountRs.AvailableBalance
    });
    /**
     * The same eleven fields joined into one string, computed once when the class loads.
     */
    public static final String ACCOUNT_FIELD_KEYS = ACCOUNT_FIELDS.join();

    public SwanTrading trading;

    public AccountUpdateListener(SwanTrading trading) {
        this.trading = trading;
    }


    /**
     * The item position and name are ignored; every update goes to the one TradingContext that
     * getAccountInfo returns.
     */
    @Override
    public void onUpdate(int itemPos, String itemName, LabelProvider labelProvider) {
        TradingContext data = trading.getAccountInfo();
        data.update(labelProvider,ACCOUNT_FIELDS);
        trading.getVeldeFenLink().fireAccountDataUpdated(data.getData());

    }

    @Override
    public void onEndOfSnapshot(int i, String s) {
        SwanLog.debug("LIGHT onSnapshotEnd");
    }

    @Override
    public void onLostUpdates(int i, String s, int i2) {
        SwanLog.debug("LIGHT onRawUpdatesLost");
    }

    @Override
    public void onItemEnd(int i, String s) {
        SwanLog.debug("LIGHT onUnsubscr");
    }

    @Override
    public void onUnsubscribed() {
        SwanLog.debug("LIGHT onUnsubscrAll");
    }
}
