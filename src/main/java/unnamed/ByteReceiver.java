/*
 * Callback that receives one byte value tagged with an event index.
 */
package unnamed;

public interface ByteReceiver {
    void onByteReceived(int eventIndex, byte value);
}
