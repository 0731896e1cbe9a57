package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One otherListing entry of the workspace config: the quote (instrument) type it applies to, its
 * search directory and its data providers (each with per-exchange search directories). The entries
 * are kept by quote type in an ItemMap.
 */
public class OtherListingConfig {
    public int quoteType;
    public SearchDirectory searchDir;
    public List<SymbolLookup> providers;

    /** The key of this entry in its ItemMap: the quote type. */
    public int getId() {
        return quoteType;
    }

    public int getQuoteType() {
        return quoteType;
    }

    public void setQuoteType(int quoteType) {
        this.quoteType = quoteType;
    }

    public SearchDirectory getSearchDir() {
        return searchDir;
    }

    public void addSearchDir(SearchDirectory searchDir) {
        this.searchDir = searchDir;
    }

    /** Null until the first provider is added. */
    public List<SymbolLookup> getProviders() {
        return providers;
    }

    public void addProvider(SymbolLookup provider) {
        if (providers == null) {
            providers = new ArrayList<SymbolLookup>();
        }
        providers.add(provider);
    }

    /**
     * The search for the other listings of a symbol: the directory that a provider keeps for the
     * exchange (the first provider that has one), else the general search directory, asked for the
     * given symbol. Null when there is no directory at all.
     */
    public SearchDirectory createFilter(String symbol, String exchange) {
        SearchDirectory dir = null;
        if (providers != null) {
            for (SymbolLookup provider : providers) {
                dir = provider.find(exchange);
                if (dir != null) {
                    break;
                }
            }
        }
        if (dir == null) {
            dir = searchDir;
        }
        if (dir == null) {
            return null;
        }
        return new SearchDirectory(dir.exchange, symbol, dir.delayed, dir.categories, dir.quotes, dir.realtime, dir.precision, dir.multiplier);
    }
}
