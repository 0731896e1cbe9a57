package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The instruments that each trading provider offered at its last successful login, kept by provider
 * so that a later login can reuse them.
 */
public class OrderCache {
    public final Map instruments = new HashMap();

    public synchronized List getInstruments(Object provider) {
        return (List) instruments.get(provider);
    }

    public synchronized void putInstruments(List items, VeldeFenTradingAccount account) {
        instruments.put(account.getProvider(), items);
    }
}
