/*
 * Message type built with code 44 from the given opts and orders.
 */
package unnamed;

public class Code44Message extends FieldSink {
    public Code44Message(int opts, int orders) {
        super((byte) 44, opts, orders);
    }
}
