/*
 * Stores DownloadRecord entries, looks them up or removes them by int key, and sets two long
 * values for a key.
 */
package unnamed;

public interface SlotRegistry {
    void put(DownloadRecord record);

    DownloadRecord get(int i);

    void setRange(int i, long j, long j2);

    void remove(int i);
}
