package unnamed;

/**
 * A listener for selections, errors and messages.
 *
 */
public interface ChartEventListener {

    /**
     * Called with the detail the user selected.
     */
    void onSelect(AnalysisDetail story);

    void onError(final String error);

    void onMessage(final String message);

}
