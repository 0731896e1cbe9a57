package unnamed;

/**
 * Controller of a TabbedEntryListView: told when a row is chosen and when the "show more" footer
 * asks for further entries.
 */
public interface AnalysisListListener {
    void onItemSelected(AccountCredentials item);

    /** Requests more entries than the list holds now. */
    void requestData();
}
