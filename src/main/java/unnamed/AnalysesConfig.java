package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The analyses section of the app config (analyses_config): the most analyses a user may follow, the analyses providers
 * with their partners (the items), the quote providers and the signals demo. A stored account section is one too.
 */
public class AnalysesConfig extends ItemHolder {
    public int maxAnalyses;
    public final List<QuoteProvider> quoteProviders = new ArrayList<QuoteProvider>();
    public AnalysesDemoDto demo;

    public int getMaxAnalyses() {
        return maxAnalyses;
    }

    public void setMaxAnalyses(int maxAnalyses) {
        this.maxAnalyses = maxAnalyses;
    }

    public int getMaxCount() {
        return maxAnalyses;
    }

    public boolean add(ProviderDto provider) {
        return addItem(provider);
    }

    /** The analyses providers, null while there are none. */
    public List getProviders() {
        return getItems();
    }

    public List getSections() {
        return getItems();
    }

    public List getGroups() {
        return getItems();
    }

    public List getProfiles() {
        return getItems();
    }

    public boolean addPartner(QuoteProvider provider) {
        return quoteProviders.add(provider);
    }

    public List<QuoteProvider> getQuoteProviders() {
        return quoteProviders;
    }

    public AnalysesDemoDto getDemo() {
        return demo;
    }

    public AnalysesDemoDto getDemoConfig() {
        return demo;
    }

    public void setDemo(AnalysesDemoDto demo) {
        this.demo = demo;
    }
}
