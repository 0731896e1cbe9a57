package unnamed;

/**
 * The app config's market filter: the comma separated market group codes that the market filter
 * preference offers. Null (nothing configured) offers every group.
 */
public class MarketFilter {
    public String groupCodes;

    public String getGroupCodes() {
        return groupCodes;
    }
}
