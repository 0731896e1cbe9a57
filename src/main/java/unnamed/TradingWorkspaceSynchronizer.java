/*
 * Rebuilds a workspace's instrument entries for one trading account from the broker's instrument
 * list, then mirrors the result into the workspace's basic item lists. syncInstruments takes one
 * of three paths. It clears everything when a writable account's settings supply the list but none
 * arrived. It seeds empty entries from a saved account workspace, or from the list when no saved
 * workspace is found. Otherwise it merges into the existing entries, adding new instruments and
 * dropping ones the broker no longer lists. Every new entry comes from createInstrument, and all
 * paths mutate the entries object captured by the constructor.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TradingWorkspaceSynchronizer
{

    public TradingWorkspaceSynchronizer(Workspace workspace, VeldeFenTradingAccount tradingAccount, Sized requestContext, BaseTradingSession baseTradingSession, ShortMapping errorHandler)
    {
        entries = workspace.getEntries();
        this.workspace = workspace;
        this.errorHandler = errorHandler;
        account = tradingAccount;
        this.requestContext = requestContext;
        session = baseTradingSession;
    }
    
    public static WorkspaceInstrument createInstrument(InstrumentInformation instrumentinformation, VeldeFenTradingAccount tradingaccount, QuoteMonitorManager quotemonitormanager, TradingAccountService tradingaccountservice)
    {
        String providerName = tradingaccount.getProvider().getProviderName();
        WorkspaceInstrument workspaceinstrument = new WorkspaceInstrument(instrumentinformation, tradingaccount, providerName, AppEnvironment2.getInstance().getLogger());
        // Slashes are removed. When the currency ending is not blank, as many trailing characters
        // as its length are dropped, without checking that they match. For EUR/USD with ending
        // USD, the label is FXEUR.
        String symbol = instrumentinformation.getSymbol().replaceAll("/", "");
        workspaceinstrument.setLabel((new StringBuilder()).append("FX").append(!StringUtils3.isBlank(instrumentinformation.getCurrencyEnding()) ? symbol.substring(0, symbol.length() - instrumentinformation.getCurrencyEnding().length()) : symbol).toString());
        // Registers the new entry with the quote monitor manager before returning it.
        quotemonitormanager.getOrCreateWorkspace(workspaceinstrument);
        return workspaceinstrument;
    }

    
    public static WorkspaceInstrument findMatching(String key, Collection collection)
    {
        // A null key or collection gives null; otherwise the result is the first entry whose full
        // key matches, ignoring case.
        if(collection != null && key != null)
        {
            WorkspaceInstrument workspaceinstrument;
            for(Iterator iterator = collection.iterator(); iterator.hasNext();)
            {
                workspaceinstrument = (WorkspaceInstrument)iterator.next();
                if(workspaceinstrument.getFullKey().equalsIgnoreCase(key))
                    return workspaceinstrument;
            }

        }
        return null;
    }
    public static InstrumentInformation findInstrument(String symbol, List list)
    {
        InstrumentInformation instrumentinformation;
        // Exact, case-sensitive symbol match; the first hit wins, and null means none. The list
        // must not be null.
        for(int i = 0; i < list.size(); i++)
        {
            instrumentinformation = (InstrumentInformation)list.get(i);
            if(instrumentinformation.getSymbol().equals(symbol))
                return instrumentinformation;
        }

        return null;
    }
    public final void syncInstruments(List instruments, List fixedInstruments, ConfigFileStore alertpolicy)
    {
        // Works on a copy, so the removals below never touch the caller's list, and a null list
        // becomes empty; instruments is never null after this line.
        instruments = instruments != null ? new ArrayList(instruments) : new ArrayList();
        TradingAccountService tradingaccountservice = session.getTradingClientOf();
        VeldeFenTradingSettings tradingsettings = tradingaccountservice.getTradingSettings(account);
        // Only the final else clears the lists: a writable account whose settings supply the
        // instrument list but sent none. Every other case syncs.
        if(account.isReadOnly() || tradingsettings == null || !tradingsettings.isInstrumentListSupplied() || instruments != null && !instruments.isEmpty()) {
            String workspaceId = account.getProvider().getWorkspaceId();
            Workspace accountWorkspace = session.getAppConfig().findWorkspace(workspaceId);
            QuoteMonitorManager quotemonitormanager = session.getStreamHandler();
            Collection nestedItems = null;
            Collection savedItems = null;
            // savedItems is set only when the account's workspace exists, so nestedItems has been
            // read whenever savedItems is non-null.
            if(accountWorkspace != null) {
                WorkspaceDTO workspacedto = accountWorkspace.getBasicWorkspace();
                nestedItems = workspacedto.getNestedItems();
                if(workspacedto.getItems().isEmpty()) {
                    // With no basic items and no entries loaded, WorkspaceWriter is called and the
                    // entries' main list is taken afterwards. If entries are already present,
                    // savedItems stays null.
                    if(accountWorkspace.getEntries() == null)
                        try {
                            WorkspaceWriter.write(accountWorkspace, alertpolicy, requestContext, session.getSettings().isDemoMode(), errorHandler);
                            savedItems = AppUtils.toCollection(accountWorkspace.getEntries().getMainList());
                        } catch(Throwable throwable) {
                            // without a loadable saved workspace the defaults below are used
                        }
                } else {
                    savedItems = workspacedto.getItems();
                }
            }
            // Both lists empty means a fresh workspace to seed; otherwise the existing entries are
            // merged in the else branch.
            if((entries.getSecondaryList() == null || entries.getSecondaryList().isEmpty()) && (entries.getMainList() == null || entries.getMainList().isEmpty())) {
                if(savedItems == null) {
                    for(int i = 0; i < instruments.size(); i++) {
                        WorkspaceInstrument workspaceinstrument = createInstrument((InstrumentInformation)instruments.get(i), account, quotemonitormanager, tradingaccountservice);
                        // The first ten instruments are standard and the rest custom. With 12
                        // instruments, indices 0 to 9 get false and indices 10 and 11 get true.
                        workspaceinstrument.setCustom(i >= 10);
                        entries.addToMatchingList(workspaceinstrument);
                    }

                } else {
                    for(Iterator iterator = savedItems.iterator(); iterator.hasNext();)
                    {
                        WorkspaceInstrument savedItem = (WorkspaceInstrument)iterator.next();
                        // A saved item the broker still offers is rebuilt from fresh data but
                        // keeps its custom flag and description.
                        InstrumentInformation instrumentinformation = findInstrument(savedItem.getSymbol(), instruments);
                        if(instrumentinformation != null)
                        {
                            WorkspaceInstrument workspaceinstrument = createInstrument(instrumentinformation, account, quotemonitormanager, tradingaccountservice);
                            workspaceinstrument.setCustom(savedItem.isCustom());
                            workspaceinstrument.setDescription(savedItem.getDescription());
                            entries.addToMatchingList(workspaceinstrument);
                            // Removed so the leftover loop below does not add it again.
                            instruments.remove(instrumentinformation);
                        } else
                        {
                            // A saved item the broker no longer offers is kept only for a
                            // read-only account, or when settings exist and do not supply the
                            // list. It is then rebound to this account.
                            if(!account.isReadOnly() && (tradingsettings == null || tradingsettings.isInstrumentListSupplied()))
                                continue;
                            savedItem.setTradingAccount(account.getProviderId(), account.getTradingUsername());
                            entries.addToMatchingList(savedItem);
                        }
                    }

                    // Nested items become secondary entries under the same condition that keeps
                    // unmatched saved items.
                    if(account.isReadOnly() || tradingsettings != null && !tradingsettings.isInstrumentListSupplied()) {
                        for(Iterator iterator = nestedItems.iterator(); iterator.hasNext();)
                        {
                            WorkspaceInstrument nestedItem = (WorkspaceInstrument)iterator.next();
                            nestedItem.setTradingAccount(account.getProviderId(), account.getTradingUsername());
                            entries.addSecondary(nestedItem);
                        }

                    }
                    // Broker instruments not matched by any saved item are appended as custom.
                    if(instruments != null) {
                        for(Iterator iterator = instruments.iterator(); iterator.hasNext();)
                        {
                            InstrumentInformation instrumentinformation = (InstrumentInformation)iterator.next();
                            WorkspaceInstrument workspaceinstrument = createInstrument(instrumentinformation, account, quotemonitormanager, tradingaccountservice);
                            workspaceinstrument.setCustom(true);
                            entries.addToMatchingList(workspaceinstrument);
                        }

                    }
                    if(fixedInstruments != null) {
                        for(Iterator iterator = fixedInstruments.iterator(); iterator.hasNext();)
                        {
                            InstrumentInformation instrumentinformation = (InstrumentInformation)iterator.next();
                            WorkspaceInstrument workspaceinstrument = createInstrument(instrumentinformation, account, quotemonitormanager, tradingaccountservice);
                            workspaceinstrument.setCustom(false);
                            // If a secondary entry has the same full key, it is moved to the main
                            // list and marked standard instead of a second copy being added.
                            WorkspaceInstrument existing = entries.findSecondaryById(workspaceinstrument.getFullKey());
                            if(existing != null)
                            {
                                entries.removeItem(existing);
                                existing.setCustom(false);
                                entries.addMain(existing);
                            } else
                            {
                                entries.addMain(workspaceinstrument);
                            }
                        }

                    }
                }
            } else {
                String providerName = account.getProvider().getProviderName();
                // instruments is never null here. Sorting uses InstrumentInformation's natural
                // order, so new entries are added in that order.
                if(instruments != null)
                    Collections.sort(instruments);
                // Serves as a set of the broker's symbols for the trimming below.
                Map map = new HashMap();
                for(int i = 0; i < instruments.size(); i++) {
                    InstrumentInformation instrumentinformation = (InstrumentInformation) instruments.get(i);
                    String key = WorkspaceInstrument.buildKey(instrumentinformation.getSymbol(), providerName);
                    map.put(instrumentinformation.getSymbol(), instrumentinformation.getSymbol());
                    WorkspaceInstrument existing = entries.findAny(key);
                    if(existing == null) {
                        // A workspace titled Trade, in any letter case, gets no new entries on
                        // this path; its existing entries are still updated.
                        if(!workspace.getTitle().equalsIgnoreCase("Trade")) {
                            WorkspaceInstrument workspaceinstrument = createInstrument(instrumentinformation, account, quotemonitormanager, tradingaccountservice);
                            WorkspaceInstrument savedItem = findMatching(key, savedItems);
                            // The entry is custom unless a saved item with the same key exists and
                            // is standard; with no saved items, every new entry is custom.
                            workspaceinstrument.setCustom(savedItem == null || savedItem.isCustom());
                            if(savedItem != null)
                                workspaceinstrument.setDescription(savedItem.getDescription());
                            entries.addToMatchingList(workspaceinstrument);
                        }
                        continue;
                    }
                    // Existing entries take fresh data only once the instrument info is fully
                    // loaded.
                    if(instrumentinformation.isFullyLoaded())
                        TradingUtils.applyInstrumentInfo(instrumentinformation, existing, account);
                }

                // Only when settings supply the list, entries whose symbol the broker no longer
                // sends are dropped from both lists. The match is by symbol alone, and
                // Iterator.remove avoids a ConcurrentModificationException.
                if(tradingsettings != null && tradingsettings.isInstrumentListSupplied()) {
                    Iterator mainIterator = entries.getMainList().iterator();
                    do {
                        if(!mainIterator.hasNext())
                            break;
                        WorkspaceInstrument item = (WorkspaceInstrument)mainIterator.next();
                        String symbol = (String)map.get(item.getSymbol());
                        if(symbol == null)
                            mainIterator.remove();
                    } while(true);
                    Iterator secondaryIterator = entries.getSecondaryList().iterator();
                    do {
                        if(!secondaryIterator.hasNext())
                            break;
                        WorkspaceInstrument item = (WorkspaceInstrument)secondaryIterator.next();
                        String symbol = (String)map.get(item.getSymbol());
                        if(symbol == null)
                            secondaryIterator.remove();
                    } while(true);
                }
            }
        } else {
            entries.clearSecondary();
            entries.clearMain();
        }
        // The basic workspace's items are rebuilt from the main list on every path.
        List items = workspace.getBasicWorkspace().getItems();
        items.clear();
        for(Iterator iterator = entries.getMainList().iterator(); iterator.hasNext(); items.add((WorkspaceInstrument)iterator.next()));
        // Read-only accounts keep secondary entries in the nested list; writable ones append them
        // after the main entries. Example: main A, B and secondary C give items A, B, C when
        // writable, or items A, B and nested C when read-only.
        if(account.isReadOnly()) {
            items = workspace.getBasicWorkspace().getNestedItems();
            items.clear();
            for(Iterator iterator = entries.getSecondaryList().iterator(); iterator.hasNext(); items.add((WorkspaceInstrument)iterator.next()));
        } else {
            for(Iterator iterator = entries.getSecondaryList().iterator(); iterator.hasNext(); items.add((WorkspaceInstrument)iterator.next()));
        }
    }

    /**
     * The workspace's own entries object, which syncInstruments mutates in place.
     */
    public final WorkspaceCollection entries;
    public Workspace workspace;
    public final ShortMapping errorHandler;
    public final VeldeFenTradingAccount account;
    public final Sized requestContext;
    public final BaseTradingSession session;
}
