package unnamed;

/**
 * Answer to a news or instrument search sent through the quote session: either the records found
 * or the reason code of a request the server could not serve.
 */
public interface NewsSearchCallback {

    void onResponse(ItemArrayMessage response);

    void onUnavailable(int requestId, byte reasonCode);
}
