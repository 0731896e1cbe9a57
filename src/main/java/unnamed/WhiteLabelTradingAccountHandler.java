package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.trading.account.TradingAccountSettingsFragment;

/**
 * The trading account settings page of the white-label builds (WhiteLabelApplication). The page
 * itself tells the white-label app apart where it differs (the conversion button opens the
 * broker's conversion page in the browser, no edit-tabs button), so this handler adds nothing to it.
 */
public class WhiteLabelTradingAccountHandler extends TradingAccountSettingsFragment {

    public WhiteLabelTradingAccountHandler(Context context, VeldeFenTradingAccount account) {
        super(context, account);
    }
}
