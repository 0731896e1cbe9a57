package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one news monitor of NewsMonitor (the global news, a country's news or one instrument's
 * news): the news received so far, newest first, and those waiting, the providers asked, the
 * listeners, the snapshot requests still open, the number of pages shown and the live monitor
 * request (-1 while none runs).
 */
public class NewsMonitorEntry {

    public final String name;
    public String symbol;
    public String isin;
    public List news = new ArrayList();
    public List pendingNews = new ArrayList();
    public List providers = new ArrayList();
    public List listeners = new ArrayList();
    public List snapshotIds = new ArrayList();
    public int page = 1;
    public int requestId = -1;

    public NewsMonitorEntry(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name + "|" + requestId;
    }
}
