/*
 * Implements SlotRegistry by storing nothing: writes and removals are ignored and get always
 * returns null, so every series reads as having no record.
 */
package unnamed;

public class NoOpTrackStore implements SlotRegistry {


    public NoOpTrackStore() {

    }

    @Override
    public void put(DownloadRecord downloadedRange) {

    }

    @Override
    public DownloadRecord get(int seriesId) {

        return null;
    }
    @Override
    public void setRange(int seriesId, long fromTime, long toTime) {

    }

    @Override
    public void remove(int seriesId) {

    }
}
