/*
 * Extends ByteReceiver with adding a WrappedRecord observer and removing a CircularBuffer.
 */
package unnamed;

public interface OrderEventListener extends ByteReceiver {
    void addObserver(WrappedRecord wrappedRecord);

    void removeObserver(CircularBuffer circularBuffer);
}
