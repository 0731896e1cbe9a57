package unnamed;

/**
 * Context a search payload ({@link JsonPayload}) is sent with. The payloads built in this tree
 * carry none (SearchRequest3 passes null), so nothing is read from it.
 */
public interface PayloadContext {
}
