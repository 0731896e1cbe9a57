/*
 * Subscribes to router responses for one request and remembers the API host and port from the most
 * recent response that has no error. When the stream completes, that endpoint is offered to the
 * SyncSlot; on error, null is offered instead. Both paths finish by releasing the request from the
 * session.
 */
package unnamed;

import com.calravik.client_api.mt4_router.ClientApiMt4Router;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RouterResponseSubscriber extends BaseSubscriber
{
    public final Object request;
    public final SyncSlot callback;
    /**
     * Volatile so that a value written in onNext is visible to the thread running onCompleted. It
     * stays null if no error-free response arrives, so onCompleted then offers null.
     */
    public volatile HostPort endpoint = null;

    public RouterResponseSubscriber(final Connection session, final SyncSlot callback, final Object request)
    {
        super(session);
        this.callback = callback;
        this.request = request;
    }

    public void release()
    {
        final Connection s = getSession();
        if (s != null)
            s.release(request);
    }

    public Connection getSession()
    {
        return (Connection)super.getTarget();
    }

    /**
     * Responses with an error code are skipped without logging. Exceptions are logged rather than
     * rethrown, so a bad response does not end the stream.
     */
    public void handleResponse(final ClientApiMt4Router.Response response)
    {
        try
        {
            if (response.getErrorCode() != ClientApiMt4Router.Error.NO_ERROR)
                return;

            endpoint = new HostPort(response.getApiHost(), response.getApiPort());
        }
        catch (final Exception ex)
        {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
    }

    @Override
    public void onCompleted()
    {
        try
        {
            callback.offer(endpoint);
        }
        catch (final Exception ex)
        {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
        finally
        {
            // Runs in finally, so the request is released even when offer throws.
            release();
        }
    }

    @Override
    public void onError(final Throwable e)
    {
        try
        {
            // The order is: offer null to the waiter, then run the superclass's error handling,
            // then release. Each step is guarded so that a failure in one does not skip the next.
            try
            {
                callback.offer(null);
            }
            catch (final Exception ex)
            {
                Logger.getGlobal().log(Level.WARNING, ex.toString());
            }
        }
        finally
        {
            try
            {
                super.onError(e);
            }
            finally
            {
                release();
            }
        }
    }

    @Override
    public void onNext(final Object response)
    {
        // The cast happens before handleResponse's try block, so an object that is not a Response
        // throws ClassCastException out of onNext.
        handleResponse((ClientApiMt4Router.Response) response);
    }
}
