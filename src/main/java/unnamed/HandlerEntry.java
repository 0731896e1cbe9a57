package unnamed;

/**
 * A message type registered with TradingClient: the serializer that reads and writes it, and the
 * callback that receives it (null for a type that is only sent).
 */
public class HandlerEntry {
    public BinaryObjectReader serializer;
    public Callback callback;
}
