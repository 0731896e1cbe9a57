package unnamed;

/**
 * The feed side of a chart's market data source (MarketDataSource adds the connect, subscribe, pause, refresh and
 * disconnect calls). Nothing is called through this type itself.
 */
public interface MarketDataFeed {
}
