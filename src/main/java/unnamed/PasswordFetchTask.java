/*
 * Background task that obtains the credentials cache for the user and trading account and returns
 * the password it restores; the cache stays in the keyStore field after the run, and any checked
 * exception from the cache propagates out of runInBackground.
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

public abstract class PasswordFetchTask extends AccountTask
{
	public CredentialsCache keyStore;

	public PasswordFetchTask( final VeldeFenTradingAccount account, final UserAccount demoAccount, final Context activity )
	{
		super( account, demoAccount, activity );
	}
	
	@Override
	public String getLogTag()
	{
		return "Error fetching the password from disk";
	}

	@Override
	public String runInBackground( final Startable request ) throws IOException, InvalidAlgorithmParameterException,
			KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException
	{
		keyStore = CredentialsCache.getInstance( context, userAccount, tradingAccount );
		return keyStore.restorePassword();
	}
}
