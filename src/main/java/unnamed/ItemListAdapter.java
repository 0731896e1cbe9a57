/*
 * Exposes an ItemArrayMessage as a RecordSource, taking the count from the source and wrapping
 * each item in a ServerInfoAdapter whenever records are requested.
 */
package unnamed;

public class ItemListAdapter implements RecordSource {
    public ItemArrayMessage source;

    public ItemListAdapter(ItemArrayMessage array) {
        source = array;
    }

    @Override
    public int getCount() {
        return source.getCount();
    }

    @Override
    public NewsUpdate[] getRecords() {
        // Null items give null rather than an empty array, and each call builds new wrappers.
        if (source.getItems() == null) {
            return null;
        }
        NewsUpdate[] records = new NewsUpdate[source.getItems().length];
        for (int i = 0; i < source.getItems().length; i++) {
            records[i] = new ServerInfoAdapter(source.getItems()[i]);
        }
        return records;
    }
}
