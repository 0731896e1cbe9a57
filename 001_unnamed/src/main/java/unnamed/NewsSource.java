package unnamed;

import java.util.List;

/**
 * One record of a server answer seen as a news source: its id, name (JSON text of the item),
 * url, state, items, source and timestamp in seconds.
 */
public interface NewsSource {

    int getSourceId();

    String getName();

    String getUrl();

    boolean isEnabled();

    List getItems();

    String getSource();

    int getTimeStamp();
}
