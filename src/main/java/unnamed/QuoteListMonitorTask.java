/*
 * Background worker that brings a list of quotes in line with a shared quote registry. Each quote
 * that is already known gets the cached data and is rebound to the handler. Each new quote is
 * registered with an id from the callback lookup, and entries whose keys are not in the list are
 * then pruned. All of this runs under the registry's lock, and the callback lookup is reset only
 * afterwards if anything was added or pruned.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuoteListMonitorTask extends StoppableWorker {
	public final Handler handler;
	public final WorkspaceDTO session;
	public final List quotes;
	public final QuoteRegistry quoteCache;
	public final ValueLookup monitorCallbacks;
	public final PriceUpdateListener settings;

	public QuoteListMonitorTask(Handler handler, WorkspaceDTO session, List quotes, QuoteRegistry quoteCache, ValueLookup monitorCallbacks, PriceUpdateListener settings) {
		this.handler = handler;
		this.session = session;
		this.quotes = quotes;
		this.quoteCache = quoteCache;
		this.monitorCallbacks = monitorCallbacks;
		this.settings = settings;
	}

	@Override
	public final void execute2() {
        Quote2 quote;
        String key;
        MonitorEntry entry;
	    try {
	        boolean removed;
	        // Holding the registry lock makes the whole lookup, add and prune pass atomic with
	        // respect to other code that synchronizes on the same registry.
	        synchronized (quoteCache) {
	            removed = false;
	            Set keys = new HashSet();
	            // If the worker is stopped part way, keys holds only the quotes visited so far,
	            // and that partial set is what removeStale receives.
	            for (int i = 0; i < quotes.size() && isRunning(); ++i) {
	                quote = (Quote2)quotes.get(i);
	                key = quote.getBasicQuote().getFullKey();
	                keys.add(key);
	                entry = quoteCache.getEntry(key);
	                // Despite its name, the flag is also set when a new entry is added, so any
	                // change to the registry triggers the reset below.
	                if (entry == null) {
	                    removed = true;
	                    int id = monitorCallbacks.lookup(key, settings);
	                    quoteCache.addEntry(key, quote, handler, session, id);
	                } else {
	                    // Here the list's quote takes the cached values and replaces the entry's
	                    // binding. Message what=1 then delivers it to the handler's thread.
	                    quote.copyFrom(entry.getQuote());
	                    entry.bind(handler, quote);
	                    Message m1 = handler.obtainMessage(1, quote);
	                    m1.sendToTarget();
	                }
	            }
	            // The OR keeps the flag true if either an addition or a prune happened.
	            removed |= quoteCache.removeStale(this, handler, keys, this.monitorCallbacks);
	        }
	
	        if (removed) {
	        	monitorCallbacks.reset();
	        }
	    } catch (Exception e) {
	    	AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while start monitoring the quotes.", e);
	    }
	}
}
