package unnamed;

import android.app.Activity;
import android.util.Log;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The trade boards' saved instrument lists as the "persist trade board instruments per account"
 * preference sees them. AccountGroup keeps a board's list either shared by all accounts of a
 * provider ("tb_" + provider + "_" + board, global here) or for one trading account ("tb_" +
 * provider + "_" + username + "_" + board). Moving copies each list to the other side, where that
 * side has none yet, then deletes it.
 */
public class AlertPolicy extends ConfigFileStore {
    public final AccountGroup group;
    /** The user's trading accounts (VeldeFenTradingAccount). */
    public final List accounts;

    public AlertPolicy(Activity activity, UserAccount settings) {
        super(activity, UserConfigStorage.getPreferences(activity));
        this.group = new AccountGroup(activity, settings);
        setBaseDir(group.groupDir);
        this.accounts = ((AbstractBaseApplication) activity.getApplication()).getCurrentSession()
                .getTradingClientOf().getAccountProvider().getAllAccounts();
    }

    public static String providerPrefix(VeldeFenTradingAccount account) {
        return "tb_" + account.getProviderId() + "_";
    }

    public static String accountPrefix(VeldeFenTradingAccount account) {
        return providerPrefix(account) + account.getTradingUsername() + "_";
    }

    public final String[] listFiles() {
        String[] names = group.groupDir.list();
        return names == null ? new String[0] : names;
    }

    /** The account whose own lists carry this file name; null for a shared list or another file. */
    public final VeldeFenTradingAccount accountOf(String name) {
        for (Object o : accounts) {
            VeldeFenTradingAccount account = (VeldeFenTradingAccount) o;
            if (name.startsWith(accountPrefix(account))) {
                return account;
            }
        }
        return null;
    }

    /** The file names of the lists shared by a provider's accounts. */
    public final List getGlobalFiles() {
        List result = new ArrayList();
        for (String name : listFiles()) {
            if (accountOf(name) != null) {
                continue;
            }
            for (Object o : accounts) {
                if (name.startsWith(providerPrefix((VeldeFenTradingAccount) o))) {
                    result.add(name);
                    break;
                }
            }
        }
        return result;
    }

    /** The file names of the lists kept for one account. */
    public final List getAccountFiles() {
        List result = new ArrayList();
        for (String name : listFiles()) {
            if (accountOf(name) != null) {
                result.add(name);
            }
        }
        return result;
    }

    public int getGlobalCount() {
        return getGlobalFiles().size();
    }

    public int getAccountCount() {
        return getAccountFiles().size();
    }

    /** Each shared list becomes the own list of every account of its provider. */
    public void moveToAccounts() {
        for (Object f : getGlobalFiles()) {
            String name = (String) f;
            boolean copied = true;
            for (Object o : accounts) {
                VeldeFenTradingAccount account = (VeldeFenTradingAccount) o;
                String prefix = providerPrefix(account);
                if (name.startsWith(prefix)) {
                    String board = name.substring(prefix.length());
                    copied &= copyIfAbsent(name, accountPrefix(account) + board);
                }
            }
            if (copied) {
                group.deleteFile(name);
            }
        }
    }

    /** Each account's own list becomes its provider's shared list; the first one moved wins. */
    public void moveToGlobal() {
        for (Object f : getAccountFiles()) {
            String name = (String) f;
            VeldeFenTradingAccount account = accountOf(name);
            String board = name.substring(accountPrefix(account).length());
            if (copyIfAbsent(name, providerPrefix(account) + board)) {
                group.deleteFile(name);
            }
        }
    }

    /**
     * True when the target list exists afterwards (copied now or there before); a failed copy is
     * logged and gives false, so the source is kept.
     */
    public final boolean copyIfAbsent(String from, String to) {
        if (group.exists(to)) {
            return true;
        }
        try {
            InputStream in = group.openInput(from);
            if (in == null) {
                return false;
            }
            try {
                OutputStream out = new FileOutputStream(new File(group.groupDir, to));
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w("AlertPolicy", e);
            new File(group.groupDir, to).delete();
            return false;
        }
        return true;
    }
}
