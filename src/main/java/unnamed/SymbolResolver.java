/*
 * Resolves a news headline's instrument to a quote through an HTTP resolve service, using ric, mic
 * with ticker, and isin. populateFilters fills the session's notifications map with
 * partner-to-provider-code entries once, and resolveSymbol looks up the headline's partner there
 * to add a provider filter. The reply is checked for ric matches, then mic/ticker exact hits, then
 * isin exact hits. The first hit is parsed by parseInstrument and passed to onResolved; every
 * other outcome ends in onNotFound.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.TradingProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymbolResolver {

	public interface ResolveCallback {
		void onResolved( Quote2 pQuote, AnalysisDetail pDetail );
		void onNotFound();
	}

	/**
	 * Maps partner keys to provider codes; a later put for the same key overwrites the earlier
	 * value.
	 */
	public Map parameters;

	{
		parameters = new HashMap();
	}


	public void putParameter( String key, String value ){
		parameters.put( key, value );
	}


	/**
	 * Filters are filled only while the session's filter map is empty. Providers with a blank icon
	 * URL are skipped. Theme entries must exist for "Veldefen_General" and for each remaining
	 * provider id, or a NullPointerException follows.
	 */
	public final void populateFilters( final BaseTradingSession baseSession ) {

		final List allTradings = baseSession.getTradingClientOf().getConnectionState().getProviders();
	    final Map theme = baseSession.getThemeProvider().getEntries();
		
		// Filling happens only while the map is empty, so after the first fill the method does
		// nothing.
		if ( baseSession.getNotifications().parameters.isEmpty() ) {

			// general filters
			List orphans = ( (AnalysesConfig) theme.get( "Veldefen_General" ) ).getQuoteProviders();
			for ( int j = 0; j < orphans.size(); j++ ) {
				QuoteProvider item = (QuoteProvider) orphans.get( j );
				baseSession.getNotifications().putParameter( item.getPartener(), item.getCode() );
			}

			// add the symbols of each provider
			for ( int k = 0; k < allTradings.size(); k++ ) {

				TradingProvider trading = (TradingProvider) allTradings.get( k );

				if ( StringUtils3.isBlank( trading.getIconUrl() ) ) {
					continue;
				}
				
				List segments = ( (AnalysesConfig) theme.get( trading.getId() ) ).getGroups();
				for ( int l = 0; l < segments.size(); l++ ) {
					
					List stories = ( (DualNameItem) segments.get( l ) ).getPartners();
					for ( int m = 0; m < stories.size(); m++ ) {
						String item = ( (Partner) stories.get( m ) ).getName();
						baseSession.getNotifications().putParameter( item, trading.getProviderCode() );
					}
				}
			}
		}

	}

	
	/**
	 * Builds a quote whose instrument key is symbol and provider joined by "|", e.g. "ABC|X". The
	 * name becomes the display name, the type the instrument type and the isin the label. Each get
	 * throws JSONException when its key is missing, and a cast throws ClassCastException when a
	 * value has another type.
	 */
	public final Quote2 parseInstrument( String pData, BaseTradingSession pSession ) throws JSONException {

		JSONObject instrument = new JSONObject( pData );
		String symbol = (String) instrument.get( "symbol" );
		String provider = (String) instrument.get( "provider" );
		String mic = (String) instrument.get( "mic" );
		String isin = (String) instrument.get( "isin" );
		String dispName = (String) instrument.get( "name" );
		Integer type = (Integer) instrument.get( "type" );
		Integer securityType = (Integer) instrument.get( "securityType" );

      	StudyEngine globalState = pSession.getGlobalState();
      	WorkspaceInstrument inst = new WorkspaceInstrument( symbol + "|" + provider, dispName, globalState );
      	Quote2 quote = new Quote2( inst );
      	quote.getBasicQuote().setInstrumentType( type );
      	quote.getBasicQuote().setLabel( isin );

		return quote;

	}



	/**
	 * The whole URL goes encoded in the proxy parameter, and group is encoded as well. The
	 * fallback escapes only "&".
	 */
	public final String buildQueryString( final String url, String group ){
		String query;
		try {
			// String.valueOf turns a null group into the text "null". For example, group "g" and
			// url "u?a=1" give "?group=g&proxy=u%3Fa%3D1".
			query = "?group=" + URLEncoder.encode( String.valueOf( group ), "UTF-8" ) + "&proxy=" + URLEncoder.encode( url, "UTF-8" );
		} catch ( UnsupportedEncodingException aEx ) {
			aEx.printStackTrace();
			query = "?group=" + String.valueOf( group ).replace( "&", "%26" ) + "&proxy=" + url.replace( "&", "%26" );
		}
		return query;
	}


	public Map getParameters() {
		return parameters;
	}


	/**
	 * Adds query parameters in the order ric, then mic with ticker, then isin, each only when
	 * non-empty and joined by "&". mic and ticker go in only as a pair, so ric "R" and isin "I"
	 * give "ric=R&isin=I".
	 */
	public void resolveSymbol( String[] groupsToFilterByWebService, final BaseTradingSession session, final AnalysisDetail detail, final ResolveCallback callback ) {

		InstrumentDetails ldi = detail.getNewsHeadline().getInstrument();
		String ticker = ldi.getTicker();
		String mic = ldi.getMic();
		// A mic holding the text "NULL" counts as absent.
		if ( mic == null || "NULL".equals( ldi.getMic() ) ) {
			mic = null;
		}
		String isin = ldi.getIsin();
		String ric = ldi.getRic();
		String pid = detail.getNewsHeadline().getPartner();

		final StringBuilder builder = new StringBuilder( "http://resolver.example:8082/api/resolve/any?" );
		boolean appended = false;
		if ( ric != null && !ric.isEmpty() ) {
			try {
				builder.append( "ric=" );
				builder.append( URLEncoder.encode( ric, "UTF-8" ) );
				appended = true;
			} catch ( UnsupportedEncodingException aEx ) {
				aEx.printStackTrace();
			}
		}
		if ( ticker != null && !ticker.isEmpty() && mic != null && !mic.isEmpty() ) {
			if ( appended ) {
				builder.append( "&" );
			}
			try {
				builder.append( "mic=" );
				builder.append( URLEncoder.encode( mic, "UTF-8" ) );
				builder.append( "&ticker=" );
				builder.append( URLEncoder.encode( ticker, "UTF-8" ) );
				appended = true;
			} catch ( UnsupportedEncodingException aEx ) {
				aEx.printStackTrace();
			}
		}
		if ( isin != null && !isin.isEmpty() ) {
			if ( appended ) {
				builder.append( "&" );
			}
			try {
				builder.append( "isin=" );
				builder.append( URLEncoder.encode( isin, "UTF-8" ) );
				appended = true;
			} catch ( UnsupportedEncodingException aEx ) {
				aEx.printStackTrace();
			}
		}
		session.getTradingClientOf().getConnectionState().getProviders();
		session.getThemeProvider().getEntries();

		// need to filter the providers as well when available
		populateFilters( session );
		// The provider filter is added only after at least one identifier and is keyed by the
		// headline's partner; with no identifiers the built URL ends at "?".
		if ( appended ) {
			try {
				String providerGroup = (String) session.getNotifications().parameters.get( pid );
				if ( providerGroup != null && !providerGroup.isEmpty() ) {
					builder.append( "&filterProviders=" );
					builder.append( URLEncoder.encode( providerGroup, "UTF-8" ) );
				}
			} catch ( UnsupportedEncodingException aEx ) {
				aEx.printStackTrace();
			}
		}
		// The whole built URL is passed as the encoded proxy parameter, next to the session's
		// group name.
		final String urlFinal = buildQueryString( builder.toString(), session.getSettings().getGroupName() );
		final JsonRequest connection = new JsonRequest( groupsToFilterByWebService, urlFinal );

		// The three blocks run in order, and the first non-empty array returns at once. A missing
		// key throws JSONException inside its own block, which then moves on to the next lookup.
		try {
			JSONObject object = connection.getJson();
			if ( object != null ) {
				try {
					// The ric block reads its "matching" array, while the mic/ticker and isin
					// blocks read "exact".
					JSONObject ric2 = object.getJSONObject( "ric" );
					if ( ric2 != null && ric2.has( "matching" ) ) {
						JSONArray matching = ric2.getJSONArray( "matching" );
						if ( matching != null && matching.length() > 0 ) {
							// A JSONException from parseInstrument is caught by the same block, so
							// a malformed first match falls through to the next lookup.
							callback.onResolved( parseInstrument( matching.get( 0 ).toString(), session ), detail );
							return;
						}
					}
				} catch ( JSONException aEx ) {
					// ric not supplied
				}
				try {
					JSONObject micTicker = object.getJSONObject( "micticker" );
					if ( micTicker != null && micTicker.has( "exact" ) ) {
						JSONArray matching = micTicker.getJSONArray( "exact" );
						if ( matching != null && matching.length() > 0 ) {
							callback.onResolved( parseInstrument( matching.get( 0 ).toString(), session ), detail );
							return;
						}
					}
				} catch ( JSONException aEx ) {
					// mic/ticker not supplied
				}
				try {
					JSONObject isin2 = object.getJSONObject( "isin" );
					if ( isin2 != null && isin2.has( "exact" ) ) {
						JSONArray matching = isin2.getJSONArray( "exact" );
						if ( matching != null && matching.length() > 0 ) {
							callback.onResolved( parseInstrument( matching.get( 0 ).toString(), session ), detail );
							return;
						}
					}
				} catch ( JSONException aEx ) {
					// isin not supplied
				}
			}
		} catch ( JSONException aEx ) {
			aEx.printStackTrace();
		} catch ( MalformedURLException aEx ) {
			aEx.printStackTrace();
		} catch ( IOException aEx ) {
			aEx.printStackTrace();
		}

		callback.onNotFound();
	}
}
