/*
 * A log event for a profile that sums the instruments of all given categories, taking its
 * description from the instruments_loaded_text string resource.
 */
package unnamed;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.List;

public class InstrumentCountLogEvent extends LogEvent {

    public int instrumentCount;

    public InstrumentCountLogEvent(String profileId, List groups) {
        super(profileId);
        // groups must hold only InstrumentCategory items; a category with a null list adds
        // nothing, so lists of 3, null and 4 give 7.
        for (InstrumentCategory ig : (List<InstrumentCategory>) groups) {
            final List<InstrumentInformation> tradeInstruments = ig.getAllInstruments();
            if (tradeInstruments != null) {
                instrumentCount += tradeInstruments.size();
            }
        }
        description = AbstractBaseApplication.instance.getString(StringIds2.instruments_loaded_text);
    }

    public int getInstrumentCount() {
        return instrumentCount;
    }
}
