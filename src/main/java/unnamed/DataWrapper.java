package unnamed;

/**
 * A history reply (CircularBuffer) seen as news records: its records, oldest first, each read as a
 * NewsUpdate, with the request id it answers as the count.
 */
public class DataWrapper implements RecordSource, ItemSet2 {
    public final CircularBuffer source;

    public DataWrapper(CircularBuffer source) {
        this.source = source;
    }

    @Override
    public int getCount() {
        return source.getKind();
    }

    @Override
    public NewsUpdate[] getRecords() {
        WrappedRecord[] records = source.toArray();
        NewsUpdate[] updates = new NewsUpdate[records.length];
        for (int i = 0; i < records.length; i++) {
            updates[i] = new ServerInfoAdapter(records[i]);
        }
        return updates;
    }

    @Override
    public int size() {
        return getCount();
    }

    @Override
    public NewsUpdate[] items() {
        return getRecords();
    }
}
