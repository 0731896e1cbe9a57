package unnamed;

/**
 * Outcome of an in-app billing operation: the billing response code and a message that names it.
 */
public class IabResult {

    public final int response;
    public final String message;

    /**
     * The message carries the response code, e.g. "Purchase failed (response: 6)".
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = (message == null || message.trim().length() == 0)
                ? "Billing response " + response
                : message + " (response: " + response + ")";
    }

    public String getMessage() {
        return message;
    }
}
