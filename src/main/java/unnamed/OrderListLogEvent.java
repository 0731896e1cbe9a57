/*
 * A log event that stores the size of a list when the event is created, with its description taken
 * from a string resource through the application instance.
 */
package unnamed;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.List;

public class OrderListLogEvent extends LogEvent {

    public int itemCount;

    public OrderListLogEvent(String timeString, List list) {
        super(timeString);
        // The count is taken once at this point, so later changes to the list are not reflected.
        this.itemCount = list.size();
        this.description = AbstractBaseApplication.instance.getString(StringRes.orderListLogDescription);
    }

    public int getItemCount() {
        return itemCount;
    }
}
