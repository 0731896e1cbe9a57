package unnamed;

/**
 * Told, once a registration request succeeded, the user id that the server gave the new account.
 */
public interface RegistrationCallback {
    void onRegistered(String userId);
}
