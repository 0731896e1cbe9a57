package unnamed;

import com.veldefen.core.trading.TradingProvider;

/**
 * The list of trading providers; TradingProviderDialog reports a saved provider to it through
 * ProviderListener.
 */
public class TradingProviderList {

    public interface ProviderListener {
        /**
         * The provider that was edited (null for a new one) and the replacement built from the
         * dialog's fields.
         */
        void onProviderSaved(TradingProvider previous, TradingProvider updated);
    }
}
