/*
 * A ByteReceiver that also receives order updates with an instruction code.
 */
package unnamed;

public interface PriceUpdateListener extends ByteReceiver {
    void onOrderUpdate(ShortCodeMessage message, int instruction);
}
