package unnamed;

/**
 * The config's calendar element: the calendar's name and its source, which identifies it.
 */
public class CalendarEntry {

    public final String name;
    public final String source;

    public CalendarEntry(String name, String source) {
        this.name = name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getId() {
        return source;
    }
}
