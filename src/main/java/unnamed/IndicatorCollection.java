package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The studies the user added to charts most recently, newest first, as {@link MarketItem}s. Adding a study
 * that is already listed (same study text) moves it to the front with the new parameters and bumps its
 * revision; a new study gets the next id of the session's id sequence. The study pickers offer the first
 * {@link #getVisibleCount()} entries; the whole list is saved with the chart data (RecentItemsSerializer).
 */
public class IndicatorCollection {
    /** At most this many recent studies are offered in the pickers. */
    public static final int VISIBLE_COUNT = 5;

    public final Executor executor;
    public final Sized ids;
    public final List items = new ArrayList();

    public IndicatorCollection(Executor executor, Sized ids) {
        this.executor = executor;
        this.ids = ids;
    }

    public synchronized void addOrUpdate(StudyData study, HashMap parameters, AlertSourceMap settings) {
        int revision = 0;
        int id = -1;
        for (int i = 0; i < items.size(); i++) {
            MarketItem item = (MarketItem) items.get(i);
            if (item.getJavaText().equals(study.getJavaString())) {
                id = item.getId();
                revision = item.getRevision() + 1;
                items.remove(i);
                break;
            }
        }
        MarketItem item = new MarketItem(id >= 0 ? id : ids.size(), study, settings, revision);
        item.setExtras(parameters);
        items.add(0, item);
    }

    public synchronized int getVisibleCount() {
        return Math.min(VISIBLE_COUNT, items.size());
    }

    public synchronized MarketItem getItem(int index) {
        return (MarketItem) items.get(index);
    }

    /** The loaded recent studies (newest first) replace the ones held so far. */
    public synchronized void setItems(List loaded) {
        items.clear();
        items.addAll(loaded);
    }

    /** A copy of the recent studies, newest first. */
    public synchronized List getRequests() {
        return new ArrayList(items);
    }
}
