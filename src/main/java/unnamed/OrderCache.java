package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;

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

    /** Keeps the session's categories (InstrumentCategory) as the groups the readers take: one per category, subcategories under their parent's name. */
    public synchronized void putInstruments(List items, VeldeFenTradingAccount account) {
        List groups = new ArrayList();
        addGroups(items, null, account, groups);
        instruments.put(account.getProvider(), groups);
    }

    private static void addGroups(List categories, String parent, VeldeFenTradingAccount account, List groups) {
        if (categories == null) {
            return;
        }
        BaseTradingSession session = AbstractBaseApplication.instance.getCurrentSession();
        for (Object item : categories) {
            InstrumentCategory category = (InstrumentCategory) item;
            WorkspaceDTO group = new WorkspaceDTO(category.getName());
            group.setParent(parent);
            if (category.getInstruments() != null) {
                for (InstrumentInformation information : category.getInstruments()) {
                    group.addItem(TradingWorkspaceSynchronizer.createInstrument(information, account, session.getStreamHandler(), session.getTradingClientOf()));
                }
            }
            groups.add(group);
            addGroups(category.getSubcategories(), category.getName(), account, groups);
        }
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
