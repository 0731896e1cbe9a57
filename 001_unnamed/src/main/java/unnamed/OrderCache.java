package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;

import java.util.ArrayList;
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

    /**
     * The provider's cached instrument groups (WorkspaceDTO) that hold items, keyed by category:
     * the group's parent, or its own display name when it has none; null when nothing is cached.
     */
    public synchronized Map getOrdersFor(Object provider) {
        List groups = getInstruments(provider);
        if (groups == null) {
            return null;
        }
        Map result = new HashMap();
        for (Object group : groups) {
            WorkspaceDTO dto = (WorkspaceDTO) group;
            if (dto.getItems() == null || dto.getItems().isEmpty()) {
                continue;
            }
            String category = dto.getParent() != null ? dto.getParent() : dto.getDisplayName();
            List list = (List) result.get(category);
            if (list == null) {
                list = new ArrayList();
                result.put(category, list);
            }
            list.add(dto);
        }
        return result;
    }
}
