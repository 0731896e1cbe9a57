/*
 * Checked exception for bus buffer failures, carrying either a text message or a wrapped cause.
 */
package cfh.trading.bus.io.binary;

public class BusBufferException extends Exception {
    private static final long serialVersionUID = -627757127149765674L;

    public BusBufferException(Throwable cause) {
        super(cause);
    }

    public BusBufferException(String msg) {
        super(msg);
    }
}
