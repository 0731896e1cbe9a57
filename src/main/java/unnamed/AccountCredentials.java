/*
 * Read-only accessors for an account's login and session credentials.
 */
package unnamed;

public interface AccountCredentials {

    String getPassword();

    String getAccountId();

    String getServerName();

    String getToken();

    long getExpiryTime();

}
