package unnamed;

/**
 * A user, known by its id.
 */
public interface Symbolic {
    String getId();

    String getUserId();
}
