package unnamed;

/**
 * Per-index notifications for binding, updating and removing OhlcArrays items.
 */
public interface ItemListener {
    void bindItem(int index, OhlcArrays item);
    void updateItem(int index, OhlcArrays item);
    void removeItem(int index);
}
