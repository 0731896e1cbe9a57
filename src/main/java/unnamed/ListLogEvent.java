/*
 * Log event that records a list's size when it is built and takes a localized description from app
 * resources.
 */
package unnamed;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.List;

public class ListLogEvent extends LogEvent {
    public int count;

    public ListLogEvent(String message, List list) {
        super(message);
        // The count is a snapshot that later list changes don't update; a null list throws.
        this.count = list.size();
        this.description = AbstractBaseApplication.resources.getString(StringRes.list_log_description);
    }

    public int getCount() {
        return count;
    }
}
