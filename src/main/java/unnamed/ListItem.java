package unnamed;

import com.veldefen.core.config.events.EventDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * One majorVersion entry of the events (announcements) config: the locale pattern it applies to
 * (the "android" attribute, e.g. "enx" for every English locale), how many events may be shown per
 * session, its events and its pages (page name to Android class name).
 */
public class ListItem {
    public String android;
    public int eventsPerSession;
    public List<EventDTO> events = new ArrayList<EventDTO>();
    public final List<OptionPair> pages = new ArrayList<OptionPair>();

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public int getEventsPerSession() {
        return eventsPerSession;
    }

    public void setEventsPerSession(int eventsPerSession) {
        this.eventsPerSession = eventsPerSession;
    }

    public List<EventDTO> getEvents() {
        return events;
    }

    public void setEvents(List<EventDTO> events) {
        this.events = events;
    }

    public void addEvent(EventDTO event) {
        events.add(event);
    }

    public void addPage(OptionPair page) {
        pages.add(page);
    }

    /** The Android class name of the named page, or null when the entry has no such page. */
    public String getPageClassName(String name) {
        for (OptionPair page : pages) {
            if (page.getFirst() != null && page.getFirst().equals(name)) {
                return page.getSecond();
            }
        }
        return null;
    }
}
