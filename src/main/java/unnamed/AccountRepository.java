/*
 * Keeps two in-memory account stores, one filled from the server and one from device storage, and
 * answers lookups from the remote store first. Each store is guarded by synchronizing on the store
 * object itself; the public methods take the lock for the store they use, one store after the
 * other and never nested, and ensureLocalLoaded expects its caller to already hold the local lock.
 * loadAccounts fetches the server list or falls back to the saved copy, picks the first auto-login
 * account, and loads local accounts only in debug or read-only mode. Save, update and remove
 * choose a server request or a local file write by flags or account type, and an auto-login
 * account saved in one store triggers clearAutoLogin on the other. ConnectTask runs provider and
 * account loading on an executor, then hands any auto-login account to DefaultAccountConnector,
 * which blocks its worker thread while UI-thread dialogs run.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.BaseApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class AccountRepository implements TradingAccountProvider {

    /**
     * Supplies the session token through getTitle and the owner code that local removes and
     * updates compare against the account alias.
     */
    public final Labeled session;

    /**
     * Source of the host context, user id and executor, and the lookup used when parsing server
     * accounts.
     */
    public final TradingProviderManager provider;

    /**
     * Accounts from the server; synchronize on this object before reading or changing it.
     */
    public final AccountStore remoteAccounts;

    /**
     * Accounts from device storage, loaded lazily by ensureLocalLoaded; synchronize on this object
     * before use.
     */
    public final AccountStore localAccounts;

    public AccountRepository(TradingProviderManager provider, Labeled session) {

        this.session = session;

        this.provider = provider;

        remoteAccounts = new AccountStore();

        localAccounts = new AccountStore();
    }

    @Override
    public VeldeFenTradingAccount getAccount(String labelID, String accountName) {

        VeldeFenTradingAccount tradingAccount;

        synchronized (this.remoteAccounts) {

            tradingAccount = remoteAccounts.find(labelID, accountName);
        }

        if (tradingAccount == null) {

            synchronized (this.localAccounts) {

                tradingAccount = this.localAccounts.find(labelID, accountName);
            }
        }

        return tradingAccount;
    }

    /**
     * Returns false without adding when the same provider id and trading username are already
     * stored; the check and the add share one lock so two callers cannot both add the same
     * account.
     */
    public boolean addLocalAccount(VeldeFenTradingAccount tradingAccount) {

        synchronized (this.localAccounts) {

            if (this.localAccounts.find(tradingAccount.getProviderId(), tradingAccount.getTradingUsername()) != null) {

                return false;
            }

            this.localAccounts.add(tradingAccount);
        }

        return true;
    }

    /**
     * Same duplicate rule as addLocalAccount, applied to the remote store.
     */
    public boolean addRemoteAccount(VeldeFenTradingAccount tradingAccount) {

        synchronized (remoteAccounts) {

            if (remoteAccounts.find(tradingAccount.getProviderId(), tradingAccount.getTradingUsername()) != null) {

                return false;
            }

            remoteAccounts.add(tradingAccount);
        }

        return true;
    }

    /**
     * Returns a new list with remote accounts ahead of local ones; a store whose list is null or
     * empty adds nothing, so the result is never null.
     */
    public List getAllAccounts() {

        List all = new ArrayList();

        List list;

        synchronized (remoteAccounts) {

            list = remoteAccounts.getAccounts();
            if ((list != null) && (list.size() > 0)) {

                all.addAll(list);
            }
        }

        synchronized (localAccounts) {

            list = localAccounts.getAccounts();
            if ((list != null) && (list.size() > 0)) {

                all.addAll(list);
            }
        }

        return all;
    }

    /**
     * Remote matches win outright: the local store is searched only when the remote set is empty,
     * and the two sets are never merged.
     */
    public Set findAccountsByUser(String username) {

        Set accounts;

        synchronized (remoteAccounts) {

            accounts = remoteAccounts.findByUser(username);
        }
        if (accounts.size() == 0) {

            synchronized (localAccounts) {

                accounts = localAccounts.findByUser(username);
            }
        }

        return accounts;
    }

    /**
     * True as soon as the remote store holds at least one account; a null list counts as empty in
     * both stores.
     */
    public boolean hasAccounts() {

        synchronized (remoteAccounts) {

            List accounts = remoteAccounts.getAccounts();
            // Empty branch: falls through to the local check after the remote lock is released.
            if ((accounts == null) || (accounts.size() <= 0)) {
            } else {
                return true;
            }
        }
        synchronized (localAccounts) {

            List accounts = localAccounts.getAccounts();
            return (accounts != null) && (accounts.size() > 0);
        }
    }

    /**
     * Example: debug false, running true, read-only false queries the server only; debug true
     * skips the server, loads local accounts and returns null. The returned default is the first
     * auto-login account in a fresh server list; on the fallback path none is chosen.
     */
    public final VeldeFenTradingAccount loadAccounts(Startable progress) throws IOException, SAXException {

        AppSettings settings = getSettings();

        boolean debug = settings.isDebug();

        boolean online = settings.isRunning();

        boolean mock = settings.isReadOnly();

        List accounts = null;

        VeldeFenTradingAccount defaultAccount = null;
        if ((!debug) && (online)) {

            synchronized (remoteAccounts) {

                try {

                    // Returns null when user id or token is blank; that null, like a failed query,
                    // sends control to the stored-copy fallback below.
                    accounts = queryAccounts(progress);

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
                if (accounts != null) {

                    // Stops at the first auto-login account, so later ones are never the default.
                    for (int i = 0; (i < accounts.size()) && (defaultAccount == null); i++) {

                        VeldeFenTradingAccount tradingAccount = (VeldeFenTradingAccount) accounts.get(i);

                        if (tradingAccount.isAutoLogin()) {

                            defaultAccount = tradingAccount;
                        }

                    }

                    try {

                        // A save failure is only logged; the in-memory list is still set below.
                        ListUtils2.saveRemoteAccounts(getAndroidContext(), accounts, null);

                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                } else {

                    // No server answer: use the stored remote list instead.
                    accounts = ListUtils2.loadStoredRemoteAccounts(this.getProvider(), this.getAndroidContext());
                }
                // Runs on both paths, replacing the store's whole list.
                remoteAccounts.setAccounts(accounts);
            }
        }
        if ((debug) || (mock)) {

            synchronized (localAccounts) {

                // ensureLocalLoaded reads storage only the first time, so repeated loads keep
                // in-memory local changes.
                ensureLocalLoaded();
            }
        }

        return defaultAccount;
    }

    public final AppSettings getSettings() {

        // The host's account is the Application, which is the AppSettings of AppEnvironment2.
        return AppEnvironment2.getInstance().getSession();
    }

    /**
     * Context comes from the provider's host, the same host that supplies the user id and
     * executor.
     */
    public final Context getAndroidContext() {

        return getProvider().getHost().getContext();
    }

    /**
     * The value sent as user id in every server call is the host's getLanguage result.
     */
    public final String getUserId() {

        return getProvider().getHost().getLanguage();
    }

    /**
     * The session's title serves as the token for every server call.
     */
    public final String getSessionToken() {

        return session.getTitle();
    }

    public final Executor getExecutor() {

        return getProvider().getHost().getExecutor();
    }

    /**
     * Returns null, not an empty list, when user id or token is blank; a reachable server that
     * yields no JSON gives an empty list instead, which loadAccounts stores and saves as the new
     * remote list.
     */
    public List queryAccounts(Startable progress) throws IOException, JSONException {

        String userId = getUserId();

        String sessionToken = getSessionToken();
        if ((StringUtils3.isBlank(userId)) || (StringUtils3.isBlank(sessionToken))) {

            return null;
        }

        return fetchRemoteAccounts(getProvider(), userId, sessionToken);
    }

    /**
     * Accepts a reply that passes isSuccess or whose "r" code is 9, with a missing code read as
     * -1; accounts come from the "v" array and entries that parse to null are skipped. Any other
     * reply gives an empty list.
     */
    public static List fetchRemoteAccounts(TradingLookup lookup, String userId, String sessionToken)
            throws IOException, JSONException {

        List accounts = new ArrayList();

        String urls = UserAccountApi.buildGetTradingAccountsUrl(userId, sessionToken);

        JSONObject json = UserAccountApi.requestJsonFromUrls(urls);
        if (json == null) {

            return accounts;
        }

        int respCode = json.optInt("r", -1);
        if ((UserAccountApi.isSuccess(json)) || (respCode == 9)) {

            int count = JsonHelper.getArrayLength(json, "v");
            if (count > 0) {

                for (int i = 0; i < count; i++) {

                    JSONObject accountJson = JsonHelper.getObjectAt(json, "v", i);

                    VeldeFenTradingAccount tradingAccount = ListUtils2.parseAccount(lookup, accountJson);
                    if (tradingAccount != null) {

                        accounts.add(tradingAccount);
                    }
                }

            }

        }

        return accounts;
    }

    public TradingProviderManager getProvider() {

        return this.provider;
    }

    /**
     * Queues a ConnectTask on the host executor and returns it at once; call awaitResult on it to
     * block and rethrow any failure.
     */
    public ConnectTask startTask(TradingSessionManager request, boolean reconnect, List linkedAccounts, List detachedAccounts,  UserAccount listener) {

        Executor executor = getExecutor();

        ConnectTask task = new ConnectTask(linkedAccounts, detachedAccounts, request, this, executor, listener, reconnect);

        executor.execute(task);

        return task;
    }

    /**
     * Loads from storage only while the store's list is null. Callers hold the localAccounts lock.
     */
    public final void ensureLocalLoaded() throws IOException, SAXException {

        if (localAccounts.getAccounts() == null) {

            List accounts = ListUtils2.loadLocalAccounts(this.getProvider(), getAndroidContext());

            localAccounts.setAccounts(accounts);
        }
    }

    /**
     * Example: remote [A, B], new list [B2, C] where B2 matches B. The first pass updates B from
     * B2 and appends C, giving [A, B, C]; the second pass finds B and C in the new list and
     * removes A. The store ends as [B, C] and [A] is returned.
     */
    public List mergeAccounts(Startable progress, List accounts) {

        List removedAccounts = new ArrayList();

        synchronized (remoteAccounts) {

            List remote = remoteAccounts.getAccounts();
            for (int i = 0; i < accounts.size(); i++) {

                VeldeFenTradingAccount newAccount = (VeldeFenTradingAccount) accounts.get(i);

                VeldeFenTradingAccount existingAccount = null;
                // Matching uses isSameAccount; the stored entry, not newAccount, stays in the
                // list.
                for (int n = 0; (n < remote.size()) && (existingAccount == null); n++) {

                    VeldeFenTradingAccount tradingAccount = (VeldeFenTradingAccount) remote.get(n);
                    if (tradingAccount.isSameAccount(newAccount)) {

                        existingAccount = tradingAccount;
                    }

                }

                if (existingAccount == null) {

                    remote.add(newAccount);
                } else {

                    // Only non-live stored accounts take the password from the server copy.
                    if (!existingAccount.isLiveAccount()) {

                        String password = newAccount.getTradingPassword();

                        existingAccount.setTradingPassword(password);
                    }

                    newAccount.setActive(existingAccount.isActive());

                    TradingOrderUtils.copyAccountSettings(newAccount, existingAccount);
                }
            }

            // Walks backwards so remove(i) does not shift entries not yet visited.
            for (int i = remote.size() - 1; i >= 0; i--) {

                VeldeFenTradingAccount existingAccount = (VeldeFenTradingAccount) remote.get(i);

                VeldeFenTradingAccount newAccount = null;
                for (int n = 0; (n < accounts.size()) && (newAccount == null); n++) {

                    VeldeFenTradingAccount tradingAccount = (VeldeFenTradingAccount) accounts.get(n);
                    if (tradingAccount.isSameAccount(existingAccount)) {

                        newAccount = tradingAccount;
                    }

                }

                if (newAccount == null) {

                    removedAccounts.add(existingAccount);

                    remote.remove(i);
                }

            }

            try {

                // The list was edited in place, so saving it persists the merge; a write failure
                // is only logged.
                ListUtils2.saveRemoteAccounts(getAndroidContext(), remote, null);
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        return removedAccounts;
    }

    /**
     * Remote route: forceRemote set and forceLocal clear; the account is added to the remote store
     * only on response code 0. Local route: forceLocal or useLocalIfOffline. Because of the
     * else-if, forceRemote without forceLocal never falls through to the local route, even when
     * the remote save fails. Example: all three flags false returns false; only useLocalIfOffline
     * true saves locally.
     */
    public boolean saveAccount(VeldeFenTradingAccount tradingAccount, AccountCallback callback,
            boolean forceLocal, boolean forceRemote, boolean useLocalIfOffline, String userId)
            throws IOException, JSONException, SAXException {

        if ((!forceLocal) && (forceRemote)) {

            String userId2 = getUserId();

            String sessionToken = getSessionToken();
            if ((!StringUtils3.isBlank(userId2)) && (!StringUtils3.isBlank(sessionToken))) {

                // The caller's userId argument travels as the request's sequence value, while the
                // session's own user id authenticates it.
                Integer responseCode = sendAccountRequest(tradingAccount, callback, userId2, sessionToken, userId);
                if ((responseCode != null) && 0 == responseCode) {

                    synchronized (remoteAccounts) {

                        if (tradingAccount.isAutoLogin()) {

                            remoteAccounts.clearAutoLogin();
                        }

                        remoteAccounts.add(tradingAccount);
                    }
                    if (tradingAccount.isAutoLogin()) {

                        // An auto-login account saved remotely triggers clearAutoLogin on the
                        // local store.
                        clearLocalCache();
                    }

                    return true;
                }
            }
        } else if (forceLocal || useLocalIfOffline) {

            synchronized (localAccounts) {

                ensureLocalLoaded();
                if (tradingAccount.isAutoLogin()) {

                    localAccounts.clearAutoLogin();
                }
                List list = localAccounts.getAccounts();

                // The current list and the new account go to storage together, and the in-memory
                // add happens only after the write returns, so a write exception leaves the store
                // unchanged.
                ListUtils2.saveLocalAccounts(getAndroidContext(), list, tradingAccount);

                list.add(tradingAccount);
            }
            if (tradingAccount.isAutoLogin()) {

                clearRemoteCache();
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the "r" code of the reply; callers treat 0 as success and null as failure. Throws
     * NullPointerException when sessionToken is null.
     */
    public static Integer sendAccountRequest(VeldeFenTradingAccount tradingAccount,
            AccountCallback callback, String userId, String sessionToken,  String sequence) throws IOException, JSONException {

        if (sessionToken == null) {

            throw new NullPointerException("The user id cannot be null.");
        }

        String urls = UserAccountApi.buildAddTradingAccountUrl(userId, sessionToken,
                tradingAccount, callback, tradingAccount.getLabel(), sequence);

        JSONObject json = UserAccountApi.requestJsonFromUrls(urls);

        return JsonHelper.getInteger(json, "r");
    }

    /**
     * Remote accounts are deleted on the server first and dropped from memory only when that
     * succeeds. A local account with a non-null alias is removed only when the alias equals the
     * session's code. The file is rewritten only when the account was actually in the list. Any
     * other type returns false.
     */
    public boolean removeAccount(Startable progress, VeldeFenTradingAccount tradingAccount)
            throws IOException, JSONException, SAXException {

        if (VeldeFenTradingAccount.TYPE.REMOTE == tradingAccount.getType()) {

            if (ListUtils2.deleteRemoteAccount(tradingAccount, getUserId(), getSessionToken())) {

                synchronized (remoteAccounts) {

                    List list = remoteAccounts.getAccounts();
                    list.remove(tradingAccount);
                }

                return true;
            }
        } else if (VeldeFenTradingAccount.TYPE.LOCAL == tradingAccount.getType()) {

            String sessionUsername = session.getCode();
            if ((tradingAccount.getAccountAlias() != null) && (!tradingAccount.getAccountAlias().equals(sessionUsername))) {

                return false;
            }
            synchronized (localAccounts) {

                ensureLocalLoaded();

                List accounts = localAccounts.getAccounts();
                if (accounts.remove(tradingAccount)) {

                    ListUtils2.saveLocalAccounts(this.getAndroidContext(), accounts, null);

                    return true;
                }

                return false;
            }
        }

        return false;
    }

    /**
     * Remote path needs a non-blank user id and token and succeeds only on code 0. Local path
     * applies the same alias rule as removeAccount, changes the account in memory, rewrites the
     * whole list and returns true.
     */
    public boolean updateAccount(VeldeFenTradingAccount oldAccount, VeldeFenTradingAccount newAccount)
            throws IOException, JSONException, SAXException {

        if (VeldeFenTradingAccount.TYPE.REMOTE == oldAccount.getType()) {

            String userId = getUserId();

            String sessionToken = getSessionToken();

            if ((StringUtils3.isBlank(userId)) || (StringUtils3.isBlank(sessionToken))) {

                return false;
            }

            Integer respCode;
            if (newAccount.isLiveAccount()) {

                // A live account is sent as a clone with its password set to null, while the
                // caller's newAccount keeps its password.
                VeldeFenTradingAccount newAccountCopy = newAccount.clone();

                newAccountCopy.setTradingPassword(null);

                respCode = ListUtils2.updateRemoteAccount(oldAccount, newAccountCopy, userId, sessionToken);
            } else {

                respCode = ListUtils2.updateRemoteAccount(oldAccount, newAccount, userId, sessionToken);
            }

            if ((respCode != null) && (0 == respCode)) {

                synchronized (remoteAccounts) {

                    if (newAccount.isAutoLogin()) {

                        remoteAccounts.clearAutoLogin();
                    }

                    TradingOrderUtils.copyAccountSettings(newAccount, oldAccount);
                }
                if (newAccount.isAutoLogin()) {

                    clearLocalCache();
                }

                return true;
            }
        } else if (VeldeFenTradingAccount.TYPE.LOCAL == oldAccount.getType()) {

            String sessionUsername = session.getCode();
            if ((oldAccount.getAccountAlias() != null) && (!oldAccount.getAccountAlias().equals(sessionUsername))) {

                return false;
            }
            synchronized (localAccounts) {

                ensureLocalLoaded();
                if (newAccount.isAutoLogin()) {

                    localAccounts.clearAutoLogin();
                }

                TradingOrderUtils.copyAccountSettings(newAccount, oldAccount);

                List accounts = localAccounts.getAccounts();

                ListUtils2.saveLocalAccounts(getAndroidContext(), accounts, null);
            }
            if (newAccount.isAutoLogin()) {

                clearRemoteCache();
            }

            return true;
        }

        return false;
    }

    /**
     * Calls clearAutoLogin on the remote store under its lock; used after an auto-login account is
     * saved or updated locally.
     */
    public final void clearRemoteCache() {

        synchronized (remoteAccounts) {

            remoteAccounts.clearAutoLogin();
        }
    }

    /**
     * Counterpart of clearRemoteCache for the local store, used after remote auto-login saves and
     * updates.
     */
    public final void clearLocalCache() {

        synchronized (localAccounts) {

            localAccounts.clearAutoLogin();
        }
    }

    /**
     * Worker that loads providers and then accounts, stores any exception in error instead of
     * throwing it, and starts a DefaultAccountConnector when loadAccounts returns a default
     * account.
     */
    public static class ConnectTask extends StoppableWorker {

        public final List accountList;

        public final List removedList;

        public final TradingSessionManager request;

        public final AccountRepository manager;

        public final Executor executor;

        public final UserAccount listener;

        public final boolean forceRefresh;

        /**
         * Written on the worker thread and read by awaitResult after waitUntilDone.
         */
        public Exception error;

        public ConnectTask(List accountList, List removedList, TradingSessionManager request, AccountRepository manager,
                Executor executor, UserAccount listener, boolean forceRefresh) {

            this.accountList = accountList;

            this.removedList = removedList;

            this.request = request;

            this.manager = manager;

            this.executor = executor;

            this.listener = listener;

            this.forceRefresh = forceRefresh;
        }

        @Override
        public final void execute2() {

            try {

                // Providers load first because account parsing looks accounts up through the
                // provider.
                manager.getProvider().loadProviders(this, accountList, removedList, listener, forceRefresh);

                VeldeFenTradingAccount defaultAccount = manager.loadAccounts(this);
                if (defaultAccount != null) {

                    DefaultAccountConnector connector = new DefaultAccountConnector(defaultAccount, request, listener);

                    executor.execute(connector);
                }
            } catch (Exception e) {

                error = e;
            }
        }

        /**
         * Blocks until the task finishes, then rethrows the stored exception unchecked, so checked
         * types such as IOException can reach a caller that does not declare them.
         */
        public final void awaitResult() {

            try {

                waitUntilDone();
                if (error != null) {

                    throw error;
                }
            } catch (Throwable t) {

                throw sneakyThrow(t);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

            // The cast to T is erased, so the original throwable propagates unchanged; the
            // RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }
    }

    /**
     * Logs in the auto-login account on a worker thread. A live account may first need a notice
     * dialog, then its saved password is restored. If there is still no password, a login screen
     * is shown on the UI thread and the worker waits on lock3 until it is cancelled or succeeds.
     */
    public static class DefaultAccountConnector extends StoppableWorker {

        public final UserAccount listener;

        public final TradingSessionManager request;

        public final VeldeFenTradingAccount account;

        /**
         * Monitor shared by the worker thread, which waits, and the UI callbacks, which notify.
         */
        public final Object lock3 = new Object();

        /**
         * Cleared by either login callback to end the wait in execute2.
         */
        public boolean connecting;

        /**
         * Cleared by any close of the notice dialog to end the wait in showPasswordDialog.
         */
        public boolean dialogOpen;

        /**
         * Cleared before the notice dialog is shown; only its first button sets it back to true.
         */
        public boolean retry;

        public DefaultAccountConnector(VeldeFenTradingAccount account, TradingSessionManager request, UserAccount listener) {

            connecting = true;
            dialogOpen = true;

            retry = true;

            this.listener = listener;
            this.account = account;
            this.request = request;
        }

        @Override
        public final void execute2() {

            boolean refresh = false;

            Activity activity = null;
            try {

                if (account.isLiveAccount()) {

                    activity = request.getContext().getActivity();

                    refresh = activity != null;
                    if ((activity != null) && (TradingNoticeHelper.isNoticeRequired(activity))) {

                        // Declining, dismissing or cancelling the notice leaves retry false, and
                        // the method returns without logging in.
                        retry = false;

                        showPasswordDialog(activity);
                        if (!retry) {
                            return;
                        }
                    }

                    CredentialsCache cache = CredentialsCache.getInstance(request.getContext().getContext(), listener, account);

                    String password = cache.restorePassword();

                    account.setTradingPassword(password);
                }
                if (account.getTradingPassword() != null) {

                    // With a password, login runs only for non-live accounts or for live accounts
                    // with priority 3; in every case the method then stops, without showing the
                    // login screen.
                    if ((!account.isLiveAccount()) || (account.getPriority() == 3)) {

                        request.login(account, null, null);
                    }
                    return;
                }
                if (!refresh) {

                    activity = request.getContext().getActivity();

                    // The context is refreshed whenever the login dialog gets shown.
                    refresh = activity != null;
                }

                // Without an activity the login screen cannot be shown.
                if (activity == null) {
                    return;
                }

                Executor executor = ((BaseApplication) activity.getApplicationContext()).getCurrentSession().getExecutor();

                TradingLogin login = new TradingLogin(activity, this.listener, executor, this.account, new TradingLogin.TradingLoginListener() {

                    @Override
                    public void onCancel() {

                        DefaultAccountConnector.this.connecting = false;
                        synchronized (lock3) {

                            lock3.notifyAll();
                        }
                    }

                    @Override
                    public void onLoggedIn(VeldeFenTradingAccount loggedInAccount) {

                        DefaultAccountConnector.this.connecting = false;
                        synchronized (lock3) {

                            lock3.notifyAll();
                        }
                    }
                });

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        login.login();
                    }

                });
                // An interrupt ends the wait silently, and the password check below still runs.
                try {

                    synchronized (lock3) {

                        while (connecting) {

                            lock3.wait();
                        }
                    }

                } catch (InterruptedException ignored) {
                }

                if (account.getTradingPassword() != null) {

                    if ((!account.isLiveAccount()) || (account.getPriority() == 3)) {

                        request.login(account, null, null);
                    }
                }
            } catch (Exception e) {

                AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while connecting the default trading account.", e);
            } finally {

                // Runs on every exit, early returns included, whenever an activity was found.
                if (refresh) {

                    request.getContext().refresh();
                }
            }
        }

        /**
         * Shows the notice dialog on the UI thread and blocks the caller until dialogOpen turns
         * false. It must not run on the UI thread: runOnUiThread would run the dialog code inline,
         * and the wait would then block the thread its callbacks need.
         */
        public final void showPasswordDialog(final Activity activity) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    final DisclaimerDialogBuilder builder = new DisclaimerDialogBuilder(activity);

                    Dialog dialog = builder.createDialog(new Runnable() {

                        @Override
                        public void run() {

                            // The first button is the only path that lets execute2 continue past
                            // the notice.
                            retry = true;
                            dialogOpen = false;
                            synchronized (lock3) {

                                lock3.notifyAll();
                            }
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {

                            dialogOpen = false;
                            synchronized (lock3) {

                                lock3.notifyAll();
                            }
                        }
                    });
                    // Dismiss and cancel also notify, so every way of closing the dialog releases
                    // the waiting thread; extra notifications are harmless because each only sets
                    // the flag false.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            dialogOpen = false;
                            synchronized (lock3) {

                                lock3.notifyAll();
                            }
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                            dialogOpen = false;
                            synchronized (lock3) {

                                lock3.notifyAll();
                            }
                        }
                    });
                    dialog.show();
                }

            });
            try {

                synchronized (lock3) {

                    while (dialogOpen) {

                        lock3.wait();
                    }
                }

            } catch (InterruptedException ignored) {
            }
        }
    }

    public static abstract interface AccountsCallback {

        public abstract void onAccounts(List accounts);
    }

}
