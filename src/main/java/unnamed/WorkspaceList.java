package unnamed;

/**
 * Read access to an ordered list of workspace items (quotes, series, instruments), as
 * KeyedItemList and IndexedItemList hold them.
 */
public interface WorkspaceList extends Iterable {

    Object getItem(int index);

    Object get(int index);

    Object getItemAt(int index);

    Integer indexOfKey(Object item);

    int getSize();

    boolean isEmpty();
}
