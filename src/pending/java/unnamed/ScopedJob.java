/*
 * Connects a MessageChannel to DelegatingChannel with both superclass flags set to true; deliver
 * casts each notification to UnitSingleton and hands it to onEvent.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ScopedJob extends DelegatingChannel implements ChartWindowParams {
    public ScopedJob(CoroutineContext context, MessageChannel coroutine) {
        super(context,coroutine,true,true);
    }
    
    @Override
    public boolean isActive() {
       return super.isActive();
    }

    @Override
    public void deliver(Object notification) {
        onEvent((UnitSingleton)notification);
    }

    @Override
    public void handleException(Throwable exception,boolean subscribed) {
        // The delegate sees the error first; CoroutineExceptions.handle reports it only when the
        // delegate returns false and subscribed is false.
        if( !getDelegate().onError(exception) && !subscribed)  {
            CoroutineExceptions.handle(getContext(),exception);
        }
    }

    public void onEvent(UnitSingleton unit) {
        ContinuationHandler.DefaultArgs.onErrorDefault$default(getDelegate(),null,1,null);
    }


}
