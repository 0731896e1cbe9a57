/*
 * Adds to ByteReceiver a callback that receives quote updates as NamedListMessage objects.
 */
package unnamed;

public interface SymbolInfoListener extends ByteReceiver {
    void onQuoteUpdate(NamedListMessage messageV2);
}
