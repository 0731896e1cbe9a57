package cfh.trading.commons.exceptions;

/**
 * Thrown when some error occures before or during the authentication of the
 * server.
 */
public class AuthenticationException extends Exception {
    private static final long serialVersionUID = 9285800123441231L;

    /**
     * Carries only a message; no cause is attached.
     */
    public AuthenticationException(String message) {
        super(message);
    }
}
