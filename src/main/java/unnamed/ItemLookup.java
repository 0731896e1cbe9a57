package unnamed;

/**
 * Class used for querying item names.
 * 
 */
public interface ItemLookup {

    /**
     * Registers item id and item name.
     * 
     * @param id item id.
     * @param name item name.
     */
    void register(final short id, final String name);

    /**
     * Retrieves item name.
     * 
     * @param id item id.
     * @return item name.
     */
    String nameOf(final short id);

    /**
     * Retrieves item label.
     * 
     * @param id item id.
     * @return item label.
     */
    String labelOf(final short id);
}
