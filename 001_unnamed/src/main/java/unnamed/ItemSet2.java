package unnamed;

/**
 * Exposes its entries as a NewsSource array plus a separate count.
 */
public interface ItemSet2 {

    int size();

    NewsSource[] items();
}
