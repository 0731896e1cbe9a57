package unnamed;

/**
 * Trading settings of the MT4 back-end: the default settings, with margin level reported only when
 * the provider's custom info turns it on.
 */
public class MT4TradingSettings extends DefaultTradingSettings {

    public final boolean useMarginLevel;

    public MT4TradingSettings(boolean useMarginLevel) {
        this.useMarginLevel = useMarginLevel;
    }

    @Override
    public boolean isMarginLevelSupported() {
        return useMarginLevel;
    }
}
