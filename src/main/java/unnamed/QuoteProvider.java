package unnamed;

/** A quote provider of the analyses config (analyses_config/quote_providers/provider code= partener=). */
public class QuoteProvider {
    public final String code;
    public final String partener;

    public QuoteProvider(String code, String partener) {
        this.code = code;
        this.partener = partener;
    }

    public String getCode() {
        return code;
    }

    public String getPartener() {
        return partener;
    }
}
