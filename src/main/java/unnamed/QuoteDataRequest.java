/*
 * Order-items holder that accepts every series as multi-series data and collects the extra items'
 * studies into one StudyDataXmlNode, which load returns.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

public class QuoteDataRequest extends OrderItemsHolder {
    public StudyDataXmlNode result;

    public QuoteDataRequest(MarketDataManager controller, Sized group) {
        super(controller, group);
    }

    @Override
    public boolean isMultiSeries() {
        return true;
    }

    @Override
    public boolean acceptsSeries(AlertSourceMap header, InterestSubscription footer) {
        // Each accepted series replaces result with a fresh node sized to the controller, so load
        // returns the node from the last accepted series.
        this.result = new StudyDataXmlNode(this.controller.size(), footer.getMarket(), header);
        return true;
    }

    public StudyDataXmlNode load(ChartData cd) throws MarketDataException {
        if (this.extraItems.size() > 0) {
            this.buildStudies(this.findUnlinkedItem(), this.extraItems, cd, null);
        }

        return this.result;
    }
}
