package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.account.AccountDetailsActivity;

/**
 * Opens a trading account's screen through the given activity class (the tab activity), which then
 * opens the screen named in "activity_name_to_open" (the account details when none is given) with
 * the account's extras. The launch is deferred through the application's pending navigation.
 */
public class AccountActivityLauncher {

    public static void start(Activity activity, VeldeFenTradingAccount account, AbstractBaseApplication app,
                             Integer requestCode, String activityNameToOpen, Class activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("account_trading_provider_id", account.getProviderId());
        intent.putExtra("account_trading_user_name", account.getTradingUsername());
        intent.putExtra("activity_name_to_open", activityNameToOpen != null ? activityNameToOpen : AccountDetailsActivity.class.getName());
        app.setPendingNavigation(new ActivityLauncher(activity, intent, 0, 0, false, false, requestCode));
    }
}
