/*
 * Signals that a field's stored data type differs from the type a read attempted; both type bytes
 * are put into the message text.
 */
package cfh.trading.bus.io.binary;

public class BusBufferExceptionInvalidType extends BusBufferException {
	private static final long serialVersionUID = -4941082792832540817L;

    private byte realType;
    private byte attemptedType;

    public BusBufferExceptionInvalidType(byte realType, byte attemptedType) {
        super("Data types not compatible: realType is " + realType + " but attempted read is " + attemptedType);
        this.realType = realType;
        this.attemptedType = attemptedType;
    }
}
