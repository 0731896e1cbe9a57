/*
 * Bus buffer exception that carries only a message, for a read that finds no data left.
 */
package cfh.trading.bus.io.binary;

public class BusBufferExceptionNoMoreData extends BusBufferException {
	private static final long serialVersionUID = -6421383008211891924L;

    public BusBufferExceptionNoMoreData(String message) {
        super(message);
    }
}
