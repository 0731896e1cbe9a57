package unnamed;

/**
 * How the app identifies itself to the servers: session id, product, platform, client name and the
 * push sender id.
 */
public class ClientIdentity {
    public final String sessionId;
    public final String product;
    public final String platform;
    public final String clientName;
    public final String pushSenderId;

    public ClientIdentity(String sessionId, String product, String platform, String clientName, String pushSenderId) {
        this.sessionId = sessionId;
        this.product = product;
        this.platform = platform;
        this.clientName = clientName;
        this.pushSenderId = pushSenderId;
    }
}
