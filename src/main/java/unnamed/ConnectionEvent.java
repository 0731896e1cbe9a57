package unnamed;

/**
 * A state change or information message of the streaming connection (message type 16): the state byte (1
 * reconnecting, 2 reconnected, 3 connected, 4 connecting, 100 and below 0 errors) and its text.
 */
public class ConnectionEvent extends TypedCode {
    public final byte state;
    public final String message;

    public ConnectionEvent(byte state, String message) {
        super((byte) 16);
        this.state = state;
        this.message = message;
    }

    public byte getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ConnectionEvent [state=" + state + ", message=" + message + "]";
    }
}
