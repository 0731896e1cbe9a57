/*
 * Async task that asks a search handler to refresh the results for a query in a search directory,
 * passing along the instrument collection given by the caller. The task returns nothing. A
 * JSONException from the handler propagates out of runInBackground.
 */
package unnamed;

import com.veldefen.utils.AbstractAsyncTask;

import java.util.Collection;

import org.json.JSONException;

public abstract class SearchInstrumentsLoader extends AbstractAsyncTask {

    public final String query;
    public final SearchDirectory market;
    public final SearchHandler repository;
    public final Collection instruments;

    public SearchInstrumentsLoader( final String query, final SearchDirectory market, final Collection instruments, final SearchHandler repository ) {
        this.query = query;
        this.market = market;
        this.repository = repository;
        this.instruments = instruments;
    }

    @Override
    public final String getLogTag() {
        return "Exception while loading more search instruments.";
    }

    @Override
    public final Void runInBackground( Startable observer ) throws JSONException {
        this.repository.refreshSearch( this.query, this.market, this.instruments );
        return null;
    }
}
