package unnamed;

/**
 * Per-index notifications for binding, updating and removing PriceSeries2 items.
 */
public interface ItemListener {
    void bindItem(int index, PriceSeries2 item);
    void updateItem(int index, PriceSeries2 item);
    void removeItem(int index);
}
