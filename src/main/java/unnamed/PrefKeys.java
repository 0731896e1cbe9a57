package unnamed;

/**
 * R.bool: the app's feature switches, read with Resources.getBoolean.
 */
public final class PrefKeys {
    /** The action bar may show its subtitle. */
    public static final int show_subtitle = com.veldefen.stocks.R.bool.show_subtitle;
    /** The calendar story puts the event headline in the action bar title. */
    public static final int showHeadline = com.veldefen.stocks.R.bool.showHeadline;
    /** The quote pager adds the page of extended fields. */
    public static final int showExtendedFields = com.veldefen.stocks.R.bool.showExtendedFields;
    /** The events/announcements config is loaded. */
    public static final int eventsEnabled = com.veldefen.stocks.R.bool.eventsEnabled;
    /** The rate-the-app prompt may be shown. */
    public static final int rateAppEnabled = com.veldefen.stocks.R.bool.rateAppEnabled;

    private PrefKeys() {
    }
}
