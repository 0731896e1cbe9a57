/*
 * Keeps one trading password per user and trading account, and getInstance hands out one shared
 * instance per key. The password starts as the account's own. restorePassword reads it from the
 * credential store, and if that fails it tries a store built from the transformation name saved in
 * workspace preferences. When that fallback succeeds, it writes the password again through
 * storePassword. storePassword stores the password and saves the store's transformation name,
 * which the fallback reads later. The synchronized methods serialise access to the in-memory
 * password.
 */
package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.WeakHashMap;

public class CredentialsCache {
    /**
     * Cached instances keyed by buildCacheKey; getInstance locks on this map before any read or
     * write.
     */
    public static WeakHashMap<String, CredentialsCache> instances;
    public final VeldeFenTradingAccount account;
    public final Context context;
    public String tradingPassword;
    public final UserAccount session;

    static {
        instances = new WeakHashMap();
    }

    public CredentialsCache(Context context, UserAccount userAccount, VeldeFenTradingAccount veldeFenTradingAccount) {
        this.session = userAccount;
        this.account = veldeFenTradingAccount;
        this.context = context;
        this.tradingPassword = veldeFenTradingAccount.getTradingPassword();
    }

    public static String buildCacheKey(UserAccount userAccount, VeldeFenTradingAccount veldeFenTradingAccount) {
        // The key combines email, trading username and provider id, so one user with two providers
        // gets two separate instances.
        return StringUtils3.joinPipe(userAccount.getEmail(), veldeFenTradingAccount.getTradingUsername(), veldeFenTradingAccount.getProviderId());
    }

    public static CredentialsCache getInstance(Context context, UserAccount userAccount, VeldeFenTradingAccount veldeFenTradingAccount) {
        WeakHashMap<String, CredentialsCache> weakHashMap = instances;
        // The lookup and the insert share one lock, so two threads cannot each create an instance
        // for the same key.
        synchronized (weakHashMap) {
            String string = CredentialsCache.buildCacheKey(userAccount, veldeFenTradingAccount);
            CredentialsCache credentialsCache = instances.get(string);
            if (credentialsCache == null) {
                credentialsCache = new CredentialsCache(context, userAccount, veldeFenTradingAccount);
                instances.put(string, credentialsCache);
            }
            return credentialsCache;
        }
    }

    public synchronized String getPassword() {
        return this.tradingPassword;
    }

    public final String loadStoredCipher() {
        UserWorkspaceStore store = new UserWorkspaceStore(this.context, this.session);
        // Returns null when no transformation name has ever been saved for this user's workspace.
        return store.getPreferences().getString("trading_creds_cipher", null);
    }

    public synchronized void clearPassword() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        // The in-memory copy is cleared first, so it stays null even if clearStored then throws.
        this.tradingPassword = null;
        CredentialStore credentialStore = CredentialStore.create(this.context, this.account, this.session);
        credentialStore.clearStored();
    }

    public synchronized String restorePassword() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        CredentialStore credentialStore = CredentialStore.create(this.context, this.account, this.session);
        String string = credentialStore.readCredentials();
        // A null result means the current store holds nothing, so the older transformation saved
        // in preferences is tried.
        if (string == null) {
            String string2 = this.loadStoredCipher();
            if (string2 != null) {
                // A store built for the saved transformation name, so credentials written under
                // that transformation can be read.
                credentialStore = CredentialStore.createForTransform(this.context, this.account, this.session, string2);
                string = credentialStore.readCredentials();
                if (string != null) {
                    // After a successful read, the old key is removed and the password is stored
                    // again. The password is set on a copy of the account, so this.account is left
                    // unchanged.
                    credentialStore.removeKey();
                    VeldeFenTradingAccount accountCopy = this.account.clone();
                    accountCopy.setTradingPassword(string);
                    this.storePassword(accountCopy);
                }
            }
        }
        // Set even when null, so a restore that finds nothing also clears the cached password.
        this.tradingPassword = string;
        return string;
    }

    public final void storePassword(VeldeFenTradingAccount veldeFenTradingAccount) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        CredentialStore credentialStore = CredentialStore.create(this.context, veldeFenTradingAccount, this.session);
        credentialStore.storeTradingPassword();
        UserWorkspaceStore store = new UserWorkspaceStore(this.context, this.session);
        // commit writes the preference at once; this transformation name is what loadStoredCipher
        // later returns.
        store.getPreferences().edit().putString("trading_creds_cipher", credentialStore.getTransformation()).commit();
    }

    public synchronized void persistPassword() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        // Stores the password held by the account object given at construction, not the
        // tradingPassword field.
        this.storePassword(this.account);
    }
}
