/*
 * Receives notices when the item at an index is bound, changed or removed.
 */
package unnamed;

public interface ItemCallback {
    void onItemBound(int i, Sampled sampled);

    void onItemChanged(int i, PriceBar priceBar);

    void onItemRemoved(int i);
}
