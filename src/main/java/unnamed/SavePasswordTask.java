/*
 * Account task whose background step gets the CredentialsCache instance for this context, user
 * account and trading account and persists the password through it. The key store, certificate,
 * algorithm and I/O exceptions that step may raise are declared, so they leave runInBackground
 * unhandled.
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

public class SavePasswordTask extends AccountTask {
    public SavePasswordTask(VeldeFenTradingAccount account, UserAccount userAccount, Context ctx) {
        super(account, userAccount, ctx);
    }

    @Override
    public String getLogTag() {
        return "Error saving/encrypting the password to disk";
    }

    @Override
    public Void runInBackground(Startable remote) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        CredentialsCache credentials = CredentialsCache.getInstance(context, userAccount, tradingAccount);
        credentials.persistPassword();
        // The result type is Void, so null is the only value to return.
        return null;
    }
}
