/*
 * Tracks price-book subscriptions per symbol over a remote trading API, in one synchronized map
 * from symbol to registry. A registry holds a symbol's listeners, split into active and inactive,
 * plus keys naming the symbols subscribed through it. Subscribing a symbol also adds it as a key
 * to every pip symbol the converter reports, and opens remote feeds only for registries that are
 * new or newly active. Book updates are cached in the converter, sent to listeners and, for
 * account-currency instruments, passed on to keyed symbols whose pip value changed. Unsubscribing
 * drops listeners and closes remote feeds for registries that become idle.
 */
package unnamed;

import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PriceSubscriptionManager
{
    /**
     * Single get, put and remove calls are synchronized by the wrapper. Iteration and multi-step
     * updates need synchronized(subscriptions), which subscribe and unsubscribe take.
     */
    public Map<String, SubscriptionRegistry> subscriptions = Collections.synchronizedMap(new HashMap<String, SubscriptionRegistry>());

    public VeldeFenTradingAPI api;

    public CurrencyConverter converter;

    /**
     * Whether the registry passed to collectDependents had an active listener before the
     * current unregister. Written and read under the map lock.
     */
    private boolean hadActive;

    public PriceSubscriptionManager(final VeldeFenTradingAPI api, final CurrencyConverter converter)
    {
        this.api = api;
        this.converter = converter;
    }

    public boolean subscribe(final String ric, final boolean active, final PriceBookListener listener)
    {
        // A cached book is delivered at once, outside the lock, so the listener gets data before
        // any remote update arrives.
        final PriceBook book = converter.getPriceBook(ric);
        if (book != null)
        {
            listener.onPriceBook(book);
        }

        synchronized (subscriptions)
        {
            // Create pip subscriptions
            final Set<String> pipSubscriptions = converter.getSymbolSet(ric);
            if (pipSubscriptions != null)
            {
                for (String pip : pipSubscriptions)
                {
                    SubscriptionRegistry subRegistry = subscriptions.get(pip);
                    // A new pip registry opens its remote feed with false as the second argument;
                    // an existing one only gains this symbol as a key.
                    if (subRegistry == null)
                    {
                        subRegistry = new SubscriptionRegistry();
                        subscriptions.put(pip, subRegistry);
                        subRegistry.addKey(ric);
                        subscribeRemote(pip, false);
                    }
                    else
                    {
                        subRegistry.addKey(ric);
                    }
                }
            }

            // Register new listener
            SubscriptionRegistry subRegistry = subscriptions.get(ric);
            // The first registry for a symbol subscribes remotely with the listener's active flag.
            // Later listeners resubscribe with true only when they are the first active one. For
            // example, an inactive listener followed by an active one makes two remote calls,
            // false and then true.
            if (subRegistry == null)
            {
                subRegistry = new SubscriptionRegistry();
                subscriptions.put(ric, subRegistry);
                subRegistry.register(listener, active);
                subscribeRemote(ric, active);
            }
            else
            {
                final boolean hadActive = subRegistry.hasActive();
                subRegistry.register(listener, active);
                if (active && !hadActive)
                {
                    subscribeRemote(ric, true);
                }
            }
        }

        // Always returns true, because the results of the remote calls are ignored.
        return true;
    }

    public void clearSubscriptions()
    {
        // Clears local state only; no unsubscribeRemote call is made for the entries dropped.
        subscriptions.clear();
    }

    public void reset()
    {
        clearSubscriptions();
    }

    public void onBookUpdate(final String ric, final PriceBook book)
    {
        converter.setPriceBook(ric, book);

        // Runs without the map lock, so only the individual map lookups are synchronized.
        final SubscriptionRegistry registry = subscriptions.get(ric);

        if (registry != null)
        {
            notifyListeners(registry, book);
            final InstrumentInformation instrument = converter.getInstrument(ric);
            final String accountCurrency = converter.getAccountCurrency();
            // Keyed symbols are refreshed only when the instrument's from or to currency equals
            // the account currency; a null instrument skips this step.
            if (instrument != null && (instrument.getFromCurrency().equals(accountCurrency) || instrument.getToCurrency().equals(accountCurrency)))
            {
                for (String pip : (Set<String>) registry.getKeys())
                {
                    // Each key is a symbol that was subscribed through this one. Its listeners get
                    // its own cached book only when updatePipValue returns true and both its
                    // registry and its book exist.
                    if (converter.updatePipValue(pip))
                    {
                        final SubscriptionRegistry pipRegistry = subscriptions.get(pip);
                        final PriceBook pipBook = converter.getPriceBook(pip);
                        if (pipRegistry != null && pipBook != null)
                        {
                            notifyListeners(pipRegistry, pipBook);
                        }
                    }
                }
            }
        }
    }

    public final void notifyListeners(final SubscriptionRegistry registry, final PriceBook book)
    {
        // Active listeners are notified before inactive ones, and each gets the same book.
        final List<PriceBookListener> activeListeners = registry.getActive();
        for (final PriceBookListener listener : activeListeners)
        {
            listener.onPriceBook(book);
        }
        final List<PriceBookListener> inactiveListeners = registry.getInactive();
        for (PriceBookListener listener : inactiveListeners)
        {
            listener.onPriceBook(book);
        }
    }

    public boolean isSubscribed(String ric)
    {
        final SubscriptionRegistry registry = subscriptions.get(ric);
        if (registry != null)
        {
            // A registry that exists but is idle counts as not subscribed, and so does an unknown
            // symbol.
            return !registry.isIdle();
        }
        return false;
    }

    public void forget(String ric)
    {
        // Removes the registry without any remote unsubscribe or key cleanup in other registries.
        subscriptions.remove(ric);
    }

    /**
     * Must run under the map lock, straight after the caller sets hadActive and unregisters. Java
     * requires iteration over a synchronized map to hold that map's lock by hand.
     */
    public final Set<String> collectDependents(final String ric, final SubscriptionRegistry registry)
    {
        final Set<String> toUnsubscribe = new HashSet<String>();

        if (registry.isIdle())
        {
            // Once this registry is idle, the symbol is removed as a key from every registry, and
            // every registry that is idle afterwards is queued. A single unsubscribe can therefore
            // close several feeds.
            for (final Map.Entry<String, SubscriptionRegistry> entry : subscriptions.entrySet())
            {
                final SubscriptionRegistry r = entry.getValue();
                r.removeKey(ric);
                // If no one else depends on this pip
                if (r.isIdle())
                {
                    toUnsubscribe.add(entry.getKey());
                }
            }
            toUnsubscribe.add(ric);
        }
        else
        {
            // A registry that still has listeners but has just lost its last active one is
            // resubscribed with false.
            if (hadActive && !registry.hasActive())
            {
                subscribeRemote(ric, false);
            }
        }

        return toUnsubscribe;
    }

    public void unsubscribe(String ric, PriceBookListener listener)
    {
        synchronized (subscriptions)
        {
            final Set<String> toUnsubscribe = new HashSet<String>();

            // A null symbol removes the listener from every registry, taking a fresh hadActive
            // snapshot for each.
            if (ric == null)
            {
                for (final Map.Entry<String, SubscriptionRegistry> entry : subscriptions.entrySet())
                {
                    final SubscriptionRegistry r = entry.getValue();
                    hadActive = r.hasActive();
                    r.unregister(listener);
                    toUnsubscribe.addAll(collectDependents(entry.getKey(), r));
                }
            }
            else
            {
                final SubscriptionRegistry registry = subscriptions.get(ric);
                if (registry != null)
                {
                    hadActive = registry.hasActive();
                    registry.unregister(listener);
                    toUnsubscribe.addAll(collectDependents(ric, registry));
                }
            }

            // Removals happen only after the scans, because changing the map while its entry set
            // is being iterated would throw ConcurrentModificationException.
            for (String toUnsubscribeString : toUnsubscribe)
            {
                subscriptions.remove(toUnsubscribeString);
                unsubscribeRemote(toUnsubscribeString);
            }
        }
    }

    public boolean subscribeRemote(String ric, boolean snapshotOnly)
    {
        return api.subscribeInstrument(ric, snapshotOnly);
    }

    public void unsubscribeRemote(String ric)
    {
        try
        {
            // Failures are logged at WARNING level and swallowed, so one failing symbol does not
            // stop the removal loop in unsubscribe.
            api.unsubscribeInstrument(ric);
        }
        catch (final Throwable e)
        {
            Logger.getGlobal().log(Level.WARNING, e.toString());
        }
    }
}
