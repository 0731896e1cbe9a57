/*
 * Registers quotes for a list of monitor entries. For each entry whose instrument key is not yet
 * in the registry, it looks up a quote through the ValueLookup, stores it on the entry and
 * registers the entry under that key. The registry check and insert happen while holding the
 * registry's monitor, and any exception is logged, not thrown.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.util.List;

/**
 * A task that starts monitoring the quotes for the given instruments.
 */
public class QuoteMonitorTask extends StoppableWorker
{
    public final List items;
    public final QuoteRegistry lock2;
    public final ValueLookup quoteService;
    public final PriceUpdateListener feedConfig;

    public QuoteMonitorTask(
        List items,
        QuoteRegistry lock2,
        ValueLookup quoteService,
        PriceUpdateListener feedConfig)
    {
        super();
        this.items = items;
        this.lock2 = lock2;
        this.quoteService = quoteService;
        this.feedConfig = feedConfig;
    }

    @Override
    public final void execute2()
    {
        try
        {
            boolean newItems = false;
            synchronized (lock2)
            {
                // Stops partway once the worker is no longer running; entries already handled stay
                // registered.
                for (int i = 0; i < items.size() && isRunning(); i++)
                {
                    // Every element of items must be a MonitorEntry.
                    final MonitorEntry item = (MonitorEntry)items.get(i);
                    final WorkspaceInstrument instrument = item.getQuote().getBasicQuote();

                    // Keys already in the registry are skipped, so each instrument is looked up
                    // only once.
                    if (lock2.getEntry(instrument.getFullKey()) == null)
                    {
                            item.setQuote(
                                quoteService.lookup(instrument.getFullKey(), feedConfig));
                            lock2.put(
                                instrument.getFullKey(),
                                item);
                            newItems = true;
                    }
                }
            }
            // reset runs only when at least one entry was added, and outside the lock.
            if (newItems)
            {
                quoteService.reset();
            }
        }
        catch (Exception e)
        {
                AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while start monitoring the quotes.", e);
        }
    }
}
