package unnamed;

/**
 * Receives order updates in addition to the ByteReceiver callbacks.
 */
public interface OrderEventListener2 extends ByteReceiver {
    void onOrderUpdate(ShortCodeMessage message, int instruction);
}
