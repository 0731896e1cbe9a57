/*
 * Indexes Item objects in an IndexedItemList, with keyExtractor giving each item's getId value as
 * its key; findById looks an id up through that key and casts the result back to Item.
 */
package unnamed;

public class SessionIndex {

    public final IndexedItemList index = new IndexedItemList(keyExtractor);

    public void add(Item item) {
        index.add(item);
    }

    public Item findById(short id) {
        return (Item) index.getByKey(id);
    }

    public WorkspaceList getIndex() {
        return index;
    }

    public static final Transformer2 keyExtractor = new Transformer2() {
        public Object apply(Object item) {
            return ((Item) item).getId();
        }
    };
}
