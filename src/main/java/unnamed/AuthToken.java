package unnamed;

/**
 * A token that authorises the app at a service, stored under its key.
 */
public class AuthToken {
    public final String key;
    public final String token;

    public AuthToken(String key, String token) {
        this.key = key;
        this.token = token;
    }
}
