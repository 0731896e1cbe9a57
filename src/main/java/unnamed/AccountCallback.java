package unnamed;

import com.veldefen.core.trading.TradingProvider;

/**
 * One subtype (broker) of a trading provider, as TradingProvider.addSubtype lists them: the
 * subtype's name, the name shown for it, the lowest app version that supports it, its description,
 * the page that tells about it and the address where an account is opened outside the app (null
 * when the account is set up in the app). It is the provider's trading option (TradingOption) that the provider
 * manager lists, sorts and adjusts: TradingProvider.addSubtype makes these, TradingProviderManager reads them as
 * TradingOption.
 */
public class AccountCallback extends TradingOption {
    public final String name;
    public final String displayName;
    public final String minVersion;
    public final String description;
    public final String helpUrl;
    public final String downloadUrl;

    public AccountCallback(TradingProvider provider, String name, String displayName, String minVersion,
                           String description, String helpUrl, String downloadUrl) {
        super(provider, null, null, null, null, null, null);
        this.name = name;
        this.displayName = displayName;
        this.minVersion = minVersion;
        this.description = description;
        this.helpUrl = helpUrl;
        this.downloadUrl = downloadUrl;
    }

    public String getName() {
        return name;
    }

    /** The subtype name sent to the trading API. */
    public String getSubtype() {
        return name;
    }

    public String getAccountName() {
        return displayName;
    }

    public String getBrokerName() {
        return displayName;
    }

    public String getInfoUrl() {
        return helpUrl;
    }

    public String getUrl() {
        return downloadUrl;
    }

    public String getExternalUrl() {
        return downloadUrl;
    }

    public String getOpenAccountUrl() {
        return downloadUrl;
    }
}
