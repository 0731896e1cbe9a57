package unnamed;

import com.veldefen.trade.apibridge.VeldeFenTradingBridge;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of registered keys and of active and inactive listeners.
 */
public class SubscriptionRegistry {
    /**
     * A plain HashSet, unlike the concurrent listener sets below.
     */
    public Set keys;

    public Set inactive;
    public Set active;

    public SubscriptionRegistry() {
        this.keys = new HashSet();
        this.inactive = Collections.newSetFromMap(new ConcurrentHashMap());
        this.active = Collections.newSetFromMap(new ConcurrentHashMap());
    }

    /**
     * Adds a key to the registry.
     * 
     * @param key a key
     */
    public void addKey(String key) {
        this.keys.add(key);
    }

    /**
     * Registers a listener as active or inactive.
     * 
     * @param listener a listener
     * @param active true to register the listener as active
     */
    public void register(PriceBookListener listener, boolean active) {
        // Registering the same listener both ways puts it in both sets. unregister removes it from
        // both.
        if (active) {
            if (!this.active.contains(listener)) {
                this.active.add(listener);
            }

        } else {
            if (!this.inactive.contains(listener)) {
                this.inactive.add(listener);
            }
        }
    }

    /**
     * Returns all known active PriceBookListeners.
     * 
     * @return a list of the listeners
     */
    public List getActive() {
        // Returns a snapshot. Later registrations do not appear in it.
        return new CopyOnWriteArrayList(this.active);
    }

    /**
     * Returns the registered keys.
     * 
     * @return a set of keys
     */
    public Set getKeys() {
        // Returns the live set, so changes made by callers alter the registry.
        return this.keys;
    }

    /**
     * Returns all known inactive PriceBookListeners.
     * 
     * @return a list of the listeners
     */
    public List getInactive() {
        return new CopyOnWriteArrayList(this.inactive);
    }

    /**
     * Returns true if any of the registered listeners are active.
     * 
     * @return true if any active listeners
     */
    public boolean hasActive() {
        return this.active.size() > 0;
    }

    /**
     * Returns true if no key and no listener is registered.
     * 
     * @return true if idle
     */
    public boolean isIdle() {
        return this.keys.size() == 0 && this.active.isEmpty() && this.inactive.isEmpty();
    }

    /**
     * An empty set yields true.
     */
    public final boolean containsNoBridges(Set listeners) {
        if (listeners.size() > 0) {
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                PriceBookListener listener = (PriceBookListener) i.next();
                if (listener instanceof VeldeFenTradingBridge.SymbolPriceListener) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes a key from the registry.
     * 
     * @param key a key
     */
    public void removeKey(String key) {
        this.keys.remove(key);
    }

    /**
     * Removes a listener from all registries.
     * 
     * @param listener a PriceBookListener to remove
     */
    public void unregister(PriceBookListener listener) {
        if (listener != null) {
            this.active.remove(listener);
            this.inactive.remove(listener);
        }
    }

}
