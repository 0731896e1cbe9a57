package unnamed;

/**
 * Takes the details reply (four texts) to the request it was registered for with
 * BaseQuoteSession.
 */
public interface DetailsListener {
    void onDetails(DetailsMessage details);
}
