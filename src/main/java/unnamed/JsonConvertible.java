package unnamed;

/** A query or request part that the news server takes as JSON text. */
public interface JsonConvertible {
    /** The JSON text, or null when it cannot be built. */
    String toJson();
}
