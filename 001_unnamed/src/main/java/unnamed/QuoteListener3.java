package unnamed;

public interface QuoteListener3 extends ByteReceiver {
    /**
     * Adds parsed quote updates to the callbacks inherited from ByteReceiver.
     */
    void onQuoteUpdate(NamedListMessage messageV2);
}
