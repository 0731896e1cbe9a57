package unnamed;

/**
 * Exposes its entries as a NewsUpdate array plus a separate count.
 */
public interface ItemSet2 {

    int size();

    NewsUpdate[] items();
}
