/*
 * Looks up trading provider info by numeric id and name, in two variants with the same signature.
 */
package unnamed;

import com.veldefen.core.trading.TradingProviderInfo;

public interface TradingLookup {

	TradingProviderInfo findTradingByIdAndName( int TradingProviderId, String Name );

	TradingProviderInfo findTradingByIdAndNameAlt( int TradingProviderId, String Name );

}
