/*
 * Loads a session's cached orders and hands them to a subclass. runInBackground stores the list
 * from the session's orders cache in the orders field. finish, reached here through onCancelled,
 * runs the optional callback first and then onLoadResult with the error, the session and whatever
 * list is stored, which is still null if the load never ran.
 */
package unnamed;

import com.veldefen.utils.AbstractAsyncTask;

import java.util.List;

public abstract class LoadOrdersTask extends AbstractAsyncTask
{
    
    public final AccountTradingSession session;
    
    public final Runnable callback;
    
    public List orders;
    
    public LoadOrdersTask(AccountTradingSession session, Runnable callback)
    {
        this.session  = session;
        this.callback = callback;
    }
    
    @Override
    public final String getLogTag()
    {
        return "Exception while loading the trading orders.";
    }
    
    @Override
    public void onCancelled(Exception e, Object result)
    {
        finish(e, (Void) result);
    }
    
    @Override
    public final Void runInBackground(Startable task)
    {
        orders = loadOrders();
        return null;
    }
    
    public final List loadOrders()
    {
        return session.getBridge().getOrdersCache().getAllOrders();
    }
    
    public abstract void onLoadResult(Exception e, AccountTradingSession session, List orders);
    
    public final void finish(Exception exception, Void result)
    {
        if (callback != null)
            callback.run();
        this.onLoadResult(exception, this.session, this.orders);
    }
    
}
