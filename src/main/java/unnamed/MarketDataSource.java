/*
 * Contract for a market data feed covering several jobs: connecting, pausing, refreshing and
 * disconnecting, listing symbols, subscribing per ChartData, building condition nodes from
 * interest subscriptions, and hearing about added series painters.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.List;

public interface MarketDataSource extends MarketDataFeed {

    void connect();

    List getSymbols();

    void setSubscribed(boolean subscribe, ChartData chartData);

    void setPaused(boolean paused);

    void refresh() throws MarketDataException;

    void disconnect();

    ConditionNode createSubscription(InterestSubscription interestSubscription);

    /** Removes the painters drawn under this id (a series' or study's id). */
    void onStudyRemoved(int id);

    void onSeriesAdded(AbstractSeriesChartPainter series);
}
