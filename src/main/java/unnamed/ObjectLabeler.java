package unnamed;

/**
 * Turns an item into the label that a list or picker shows for it.
 */
public interface ObjectLabeler {
    String toLabel(Object instance);
}
