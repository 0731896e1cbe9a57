package unnamed;

import com.veldefen.core.trading.TradingProvider;

/**
 * One trading option (subtype) of a provider with its trading conditions, as the provider manager
 * lists and adjusts them: recommended spread, minimum and maximum trade amount, overnight financing
 * rate and additional margin rate, all as the provider's configuration gives them (text), and the
 * option's id.
 */
public class TradingOption {
    public final TradingProvider provider;
    public final String recommendedSpread;
    public final String minTradeAmount;
    public final String maxTradeAmount;
    /** The option's id; for an account type read from the provider's document it is set there (ProviderConfigParser), and it is the account type's numeric id in the trading-intent statistics. */
    public String id;
    public final String overnightFinancingRate;
    public final String additionalMarginRate;

    public TradingOption(TradingProvider provider, String recommendedSpread, String minTradeAmount,
                         String maxTradeAmount, String id, String overnightFinancingRate,
                         String additionalMarginRate) {
        this.provider = provider;
        this.recommendedSpread = recommendedSpread;
        this.minTradeAmount = minTradeAmount;
        this.maxTradeAmount = maxTradeAmount;
        this.id = id;
        this.overnightFinancingRate = overnightFinancingRate;
        this.additionalMarginRate = additionalMarginRate;
    }

    public TradingProvider getProvider() {
        return provider;
    }

    public String getRecommendedSpread() {
        return recommendedSpread;
    }

    public String getMinTradeAmount() {
        return minTradeAmount;
    }

    public String getMaxTradeAmount() {
        return maxTradeAmount;
    }

    public String getId() {
        return id;
    }

    public String getOvernightFinancingRate() {
        return overnightFinancingRate;
    }

    public String getAdditionalMarginRate() {
        return additionalMarginRate;
    }
}
