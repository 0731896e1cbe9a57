/*
 * Runs a keyword search through a SearchHandler as a background task: runInBackground hands the
 * keyword, filter and callback to searchAll and returns its collection. On cancellation, the
 * result is cast back to a collection and passed with the keyword to reportError, the one member a
 * subclass must supply.
 */
package unnamed;

import com.veldefen.utils.AbstractAsyncTask;

import java.util.Collection;

import org.json.JSONException;

/**
 * An asynchronous task performing the first search instruments load operation.
 */
public abstract class FirstSearchLoadTask extends AbstractAsyncTask {

    public final String keyword;
    public final ItemCollection filter;
    public final SearchHandler repository;
    public final SearchHandler.SearchCallback callback;

    /**
     * Constructor.
     *
     * @param keyword    Keyword for query.
     * @param filter     Filter passed to the search.
     * @param callback   Search callback.
     * @param repository Instrument repository.
     */
    public FirstSearchLoadTask(String keyword,
                               ItemCollection filter,
                               SearchHandler.SearchCallback callback,
                               SearchHandler repository)
    {
        super();
        this.keyword = keyword;
        this.filter = filter;
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final String getLogTag()
    {
        return "Exception while loading the first search instruments.";
    }

    @Override
    public void onCancelled(Exception e, Object result)
    {
        // The result must be a Collection or null; anything else fails this cast.
        Collection resJson = (Collection) result;

        handleError(e, resJson);
    }

    @Override
    public final Collection runInBackground(Startable startable)
        throws JSONException
    {
        return repository.searchAll(keyword, filter, callback);
    }

    public final void handleError(Exception e, Collection resJson)
    {
        reportError(e, resJson, keyword);
    }

    public abstract void reportError(
            Exception e, Collection resJson, String keyword);
}
