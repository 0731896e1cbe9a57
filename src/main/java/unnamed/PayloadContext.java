package unnamed;

/**
 * Context a search payload ({@link JsonPayload}) is sent with. The payloads built in this tree
 * carry none (InstrumentSearchRequest passes null), so nothing is read from it.
 */
public interface PayloadContext {
}
