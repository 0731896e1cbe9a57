/*
 * Log event that carries the account it concerns, and sets its description from the application's
 * string resources when it is created.
 */
package unnamed;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.ui.AbstractBaseApplication;

public class AccountLogEvent extends LogEvent {

    public AccountData account;

    public AccountLogEvent( String text, AccountData account ) {
        super( text );
        this.account = account;
        // The description is looked up once, here, from the shared application resources.
        this.description = AbstractBaseApplication.resources.getString( StringRes.accountEventDescription );
    }

    public AccountData getAccount() {
        return this.account;
    }
}
