package unnamed;

/**
 * The server's list of liquidity providers (LiquidityProvidersResponseSerializer).
 */
public class LiquidityProvidersResponse {
    private Item2[] liquidityProviderInfo;

    public Item2[] getLiquidityProviderInfo() {
        return liquidityProviderInfo;
    }

    public void setLiquidityProviderInfo(Item2[] liquidityProviderInfo) {
        this.liquidityProviderInfo = liquidityProviderInfo;
    }
}
