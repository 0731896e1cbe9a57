package unnamed;

/**
 * Settings passed to CalendarSync, adding whether calendar use is switched on.
 */
public interface CalendarSettings extends TextSource {
	boolean isCalendarEnabled();

	String getUserId();
}
