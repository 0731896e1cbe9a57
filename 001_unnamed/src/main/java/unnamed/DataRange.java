package unnamed;

/**
 * The time axis of the chart data kept for one instrument (AppServices.getDataCache): the bar
 * time stamps of the main and of the secondary series, and the time scales the data is offered
 * in.
 */
public interface DataRange {

    long[] getTimestamps();

    long[] getSecondaryTimestamps();

    long[] getTimescales();
}
