/*
 * Carries the provider entries of one server answer, and the getter and setter pass the same array
 * through without copying it.
 */
package unnamed;

/**
 * The server's list of liquidity providers (LiquidityProvidersResponseSerializer).
 */
public class LiquidityProvidersResponse {
    /**
     * Null until setLiquidityProviderInfo is called.
     */
    private LiquidityProviderEntry[] liquidityProviderInfo;

    public LiquidityProviderEntry[] getLiquidityProviderInfo() {
        return liquidityProviderInfo;
    }

    public void setLiquidityProviderInfo(LiquidityProviderEntry[] liquidityProviderInfo) {
        this.liquidityProviderInfo = liquidityProviderInfo;
    }
}
