/*
 * Keeps per-account settings entries in an in-memory list and saves each one as its own file
 * through AccountGroup, with one file per provider and username pair. Every public read or write
 * goes through findEntry, which checks the list first and then tries the account's file. Setters
 * and putEntry create a fresh entry when none exists, while getters return false or null instead.
 * Changes stay in memory until saveAll writes every cached entry; removeEntry drops the cached
 * entry and deletes its file at once.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.veldefen.core.trading.VeldeFenTradingAccount;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Settings of trading accounts, cached in memory and persisted as one XML file
 * per account (keyed by provider id and trading username).
 */
public class AccountSettingsStore {
    protected static final String TAG = AccountSettingsStore.class.getSimpleName();
    private AccountGroup storage;
    /**
     * Entries loaded or created so far. An entry matches an account when its name is the trading
     * username and its description is the provider id.
     */
    private List<ParameterBag> entries = new ArrayList<>();

    public AccountSettingsStore(final Context context, CalendarSettings config) {
        storage = new AccountGroup(context, config);
    }

    /**
     * Store the order settings under the given tag for the account.
     */
    public void putEntry(VeldeFenTradingAccount account, String tag, OrderSettings schema) {
        // Creates the entry if needed, so the new settings are written out on the next saveAll.
        final ParameterBag entry = findEntry(account, true);
        entry.getProperties().put(tag, schema);
    }

    /**
     * Find the settings entry of the account, loading it from storage or creating it if requested.
     */
    private ParameterBag findEntry(VeldeFenTradingAccount account, boolean createNew) {
        // Linear scan of cached entries: an account with username bob and provider p1 matches the
        // entry named bob whose description is p1.
        for (ParameterBag entry: entries) {
            if (account.getTradingUsername().equals(entry.getName()) &&
                    account.getProviderId().equals(entry.getDescription())) {
                return entry;
            }
        }

        // Not cached yet, so the account's file is tried; a loaded entry is cached so later
        // lookups skip the disk.
        final ParameterBag result = loadEntry(account);
        if (result != null) {
            entries.add(result);
        }
        // With no file, or one that could not be read, a fresh entry exists only in memory until
        // saveAll writes it.
        if (result == null && createNew) {
            ParameterBag newItem = new ParameterBag();
            newItem.setName(account.getTradingUsername());
            newItem.setDescription(account.getProviderId());
            entries.add(newItem);
            return newItem;
        } else {
            return result;
        }
    }

    /**
     * Whether the account's entry is marked visible.
     */
    public boolean isEnabled(VeldeFenTradingAccount account) {
        // Reports the entry's visible flag; an account with no cached entry and no file gives
        // false and nothing is created.
        final ParameterBag entry = findEntry(account, false);
        return entry != null ? entry.isVisible() : false;
    }

    /**
     * Whether the account's entry is marked enabled.
     */
    public boolean isLocked(VeldeFenTradingAccount account) {
        // Reports the entry's enabled flag, false when the account has no entry.
        final ParameterBag entry = findEntry(account, false);
        return entry != null ? entry.isEnabled() : false;
    }

    /**
     * Find the order settings stored under the tag for the account.
     */
    public OrderSettings getValue(VeldeFenTradingAccount account, String tag) {
        final ParameterBag entry = findEntry(account, false);
        // The stored value is cast to OrderSettings; null when there is no entry or nothing under
        // the tag.
        return entry != null ? (OrderSettings) entry.getProperties().get(tag) : null;
    }

    /**
     * Whether the account's entry is marked selected.
     */
    public boolean isFlagged(VeldeFenTradingAccount account) {
        final ParameterBag entry = findEntry(account, false);
        return entry != null ? entry.isSelected() : false;
    }

    /**
     * Returns null when the file is absent, cannot be opened or fails to parse; these errors are
     * only logged.
     */
    private ParameterBag loadEntry(VeldeFenTradingAccount account) {
        try {
            final String fileName = buildFileName(account.getTradingUsername(), account.getProviderId());
            if (storage.exists(fileName)) {
                final InputStream stream = storage.openInput(fileName);
                if (stream != null) {
                    try {
                        final TradingSettingsParser parser = new TradingSettingsParser();
                        final ParameterBag result = parser.parse(stream);
                        // Name and description are reset from the account, so the cache match in
                        // findEntry holds whatever the file contained.
                        result.setName(account.getTradingUsername());
                        result.setDescription(account.getProviderId());
                        return result;
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException ex) {
                            Log.w(TAG, ex);
                        }
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            Log.w(TAG, ex);
        } catch (XmlPullParserException ex) {
            Log.w(TAG, ex);
        } catch (IOException ex) {
            Log.w(TAG, ex);
        }

        return null;
    }

    private String buildFileName(String tradingUsername, String tradingProviderId) {
        // Provider id comes first: provider p1 and username bob give the file name p1_bob.
        return tradingProviderId + "_" + tradingUsername;
    }

    public void removeEntry(VeldeFenTradingAccount account) {
        // The lookup may load the file into the cache just before removal. When no entry exists
        // the list is left unchanged, but the file delete still runs.
        final ParameterBag entry = findEntry(account, false);
        entries.remove(entry);

        storage.deleteFile(buildFileName(account.getTradingUsername(), account.getProviderId()));
    }

    public void saveAll() {
        // A failed write is logged inside saveEntry and the loop goes on with the next entry.
        for (ParameterBag entry:entries) {
            saveEntry(entry);
        }
    }

    private boolean saveEntry(final ParameterBag grp) {
        final TradingXmlWriter writer = new TradingXmlWriter();
        try {
            // Returns false when serializing or writing throws; the file name is built from the
            // entry's description and name.
            final String xml = writer.toXmlString(grp, true);
            storage.writeFile(xml, buildFileName(grp.getName(), grp.getDescription()));
            return true;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, ex);
        } catch (IllegalStateException ex) {
            Log.w(TAG, ex);
        } catch (IOException ex) {
            Log.w(TAG, ex);
        }

        return false;
    }

    /**
     * Mark the account's entry visible or not.
     */
    public void setEnabled(VeldeFenTradingAccount account, boolean enabled) {
        final ParameterBag entry = findEntry(account, true);
        entry.setVisible(enabled);
    }

    /**
     * Mark the account's entry enabled or not.
     */
    public void setLocked(VeldeFenTradingAccount account, boolean locked) {
        final ParameterBag entry = findEntry(account, true);
        entry.setEnabled(locked);
    }

    /**
     * Mark the account's entry selected or not.
     */
    public void setFlagged(VeldeFenTradingAccount account, boolean flagged) {
        final ParameterBag entry = findEntry(account, true);
        entry.setSelected(flagged);
    }
}
