package unnamed;

/**
 * A message about a trading account that waits to be shown until the account list is on screen
 * again: the text and the account it is about.
 */
public class AccountMessage {
    public final Object message;
    public final Object account;

    public AccountMessage(Object message, Object account) {
        this.message = message;
        this.account = account;
    }

    public Object getMessage() {
        return message;
    }

    public Object getAccount() {
        return account;
    }
}
