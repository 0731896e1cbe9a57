/*
 * Hands out market data providers for study data: each getQuote or getQuoteForInterval call builds
 * a new DefaultMarketDataProvider from the given data and context, while DEFAULT holds one
 * provider built with no arguments.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

/**
 * Default implementation of {@link QuoteSource}
 */
public final class DefaultProviderFactory implements QuoteSource {

    /**
     * Shared default instance.
     */
    public static final Duplicable DEFAULT = new DefaultMarketDataProvider();

    public DefaultProviderFactory() {
    }

    @Override
    public Duplicable getQuote(StudyData matcher, StudySeriesProperty context) {
        return new DefaultMarketDataProvider(matcher, context);
    }

    @Override
    public Duplicable getQuoteForInterval(StudyData data, int interval, StudySeriesProperty context) {
        return new DefaultMarketDataProvider(data, context);
    }

    public static DefaultProviderFactory getInstance() {
        return InstanceHolder.getInstance();
    }

    public static abstract class InstanceHolder {

        /**
         * Created when InstanceHolder is first initialized, so getInstance returns this same
         * factory on every call.
         */
        public static final DefaultProviderFactory INSTANCE = new DefaultProviderFactory();

        public static DefaultProviderFactory getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

}
