package unnamed;

/**
 * Server reply to a keep-alive request registered through BaseQuoteSession.registerRequest: the
 * request id it answers and the country code the server assigns to the client.
 */
public class SymbolInfo {
    public final int id;
    public final String countryCode;

    public SymbolInfo(int id, String countryCode) {
        this.id = id;
        this.countryCode = countryCode;
    }

    public int getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
