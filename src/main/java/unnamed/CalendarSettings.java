package unnamed;

/**
 * Settings passed to CalendarSync, adding whether calendar use is switched on.
 */
public interface CalendarSettings extends TextSource {
	boolean isCalendarEnabled();

	String getUserId();

	/**
	 * Whether the user's files are kept in a folder of their tenant (the tertiary text).
	 */
	boolean usesTenantDirectory();
}
