package unnamed;

import android.content.Context;
import android.util.Log;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * The trading files of one user: the instrument list of each trade board, and the per-account
 * files other stores keep here by name (the order settings). A board's list is kept either for
 * one trading account (provider id and trading username) or shared by all accounts of a provider,
 * as the "persist trade board instruments per account" preference chooses; the callers read that
 * preference and pick the matching method.
 */
public class AccountGroup extends AppStorage {
    public final File groupDir;

    /**
     * The folder is named after the user's secondary id, or after the account name when there is
     * none, like the user folder of UserWorkspaceStore.
     */
    public AccountGroup(Context context, TextSource settings) {
        super(context);
        File parent = new File(storageDir, "trading");
        if (!parent.exists()) {
            parent.mkdir();
        }
        String key = settings.getSecondaryText();
        if (StringUtils3.isBlank(key)) {
            key = settings.getPrimaryText();
        }
        key = StringUtils3.isBlank(key) ? "null" : key.replaceAll("/", "_");
        groupDir = new File(parent, key);
        if (!groupDir.exists()) {
            groupDir.mkdir();
        }
    }

    /**
     * "tb_" + provider + "_" + board for a shared list, with "_" + username before the board for
     * an account's own list.
     */
    private static String boardFileName(String workspaceId, String username, String providerId) {
        StringBuilder sb = new StringBuilder("tb_");
        sb.append(providerId);
        if (username != null) {
            sb.append('_').append(username);
        }
        sb.append('_').append(workspaceId);
        return sb.toString().replaceAll("/", "_");
    }

    public boolean exists(String name) {
        return new File(groupDir, name).exists();
    }

    public InputStream openInput(String name) throws FileNotFoundException {
        return openChildStream(groupDir, name);
    }

    public boolean deleteFile(String name) {
        return new File(groupDir, name).delete();
    }

    public void writeFile(String content, String name) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(groupDir, name));
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Saves the board's instruments for the account alone.
     */
    public void saveQuotesWithUser(WorkspaceCollection quotes, String workspaceId, String username, String providerId) throws IOException {
        writeFile(WorkspaceXmlWriter.toXml(null, quotes.getMainList(), quotes.getSecondaryList()),
                boardFileName(workspaceId, username, providerId));
    }

    /**
     * Saves the board's instruments for every account of the provider.
     */
    public void saveQuotes(WorkspaceCollection quotes, String workspaceId, String providerId) throws IOException {
        writeFile(WorkspaceXmlWriter.toXml(null, quotes.getMainList(), quotes.getSecondaryList()),
                boardFileName(workspaceId, null, providerId));
    }

    /**
     * Writes the instruments the board holds now into its account's list. A board without an
     * account or without loaded instruments has nothing to write. A failed write is logged.
     */
    public void update(AccountRecord record) {
        VeldeFenTradingAccount account = record.getAccount();
        if (account != null && record.getEntries() != null) {
            try {
                saveQuotesWithUser(record.getEntries(), record.getTitle(), account.getTradingUsername(), account.getProviderId());
            } catch (IOException e) {
                Log.w("AccountGroup", e);
            }
        }
    }

    public void removeAccountWorkspace(AccountRecord record) {
        VeldeFenTradingAccount account = record.getAccount();
        if (account != null) {
            deleteFile(boardFileName(record.getTitle(), account.getTradingUsername(), account.getProviderId()));
        }
    }

    public void removeSharedWorkspace(AccountRecord record) {
        VeldeFenTradingAccount account = record.getAccount();
        if (account != null) {
            deleteFile(boardFileName(record.getTitle(), null, account.getProviderId()));
        }
    }

    /**
     * The board's saved instruments for the account (or for its provider when perAccount is
     * false); without a saved list, or without an account (a full quote of a quote that no trading account lists), a
     * copy of current. When itemIds (InstrumentInformation) is given, instruments whose symbol is not among them are
     * dropped. Never returns null.
     */
    public WorkspaceCollection loadWorkspaces(List itemIds, boolean perAccount, final VeldeFenTradingAccount account,
            WorkspaceCollection current, Sized defaults, ShortMapping fields, String workspaceId)
            throws IOException, SAXException {
        String name = account == null ? null
                : boardFileName(workspaceId, perAccount ? account.getTradingUsername() : null, account.getProviderId());
        WorkspaceCollection result;
        InputStream in = name != null && exists(name) ? openInput(name) : null;
        if (in != null) {
            try {
                result = new QuotesConfigParser(null, defaults, fields) {
                    @Override
                    public String getTradingProviderId() {
                        return account.getProviderId();
                    }

                    @Override
                    public String getTradingUsername() {
                        return account.getTradingUsername();
                    }
                }.parseStream(in);
            } finally {
                in.close();
            }
        } else {
            result = new WorkspaceCollection();
            if (current != null) {
                result.mergeFromCollection(current);
            }
        }
        if (itemIds != null) {
            Set symbols = new HashSet();
            for (Object item : itemIds) {
                symbols.add(((InstrumentInformation) item).getSymbol());
            }
            removeUnlisted(result.getMainList().iterator(), symbols);
            removeUnlisted(result.getSecondaryList().iterator(), symbols);
        }
        return result;
    }

    private static void removeUnlisted(Iterator it, Set symbols) {
        while (it.hasNext()) {
            if (!symbols.contains(((WorkspaceInstrument) it.next()).getSymbol())) {
                it.remove();
            }
        }
    }
}
