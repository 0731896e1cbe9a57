/*
 * Adapts an SSLAdapter to the ITrustVerifier interface without naming its members at compile time:
 * the static initializer looks up its constructor and its bindToConnection and
 * disableHostnameVerification methods by reflection and caches them in static fields. On the first
 * bind or disable call, one adapter is built around a fresh AllTrustVerifier and then shared by
 * every instance of this class. Each later call invokes the cached method on that adapter for the
 * given connection.
 */
package com.pridaria.messaging.http;

import com.pridaria.messaging.https.AllTrustVerifier;
import com.pridaria.messaging.https.ISSLVerifier;
import com.pridaria.messaging.https.SSLAdapter;
import com.pridaria.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.security.GeneralSecurityException;

import org.apache.commons.logging.Log;

public class ALLTrustVerifier
	implements ITrustVerifier {

	/**
	 * Filled on first use by the conditional expressions below, so each Class is looked up at most
	 * once.
	 */
	static Class allTrustVerifierClassCache;
	static Class urlConnectionClassCache;
	private static Class cTrustAdapterClass;
	/**
	 * Set to true only after every lookup in the static block succeeds.
	 */
	private static boolean cCanBeInstanced = false;
	private static Object cAdapter = null;
	private static Class cAllTrustVerifierClass;
	private static Constructor cTrustAdapterConstructor;
	private static Method cTrustAdapterBindMethod;
	private static Method cTrustAdapterDisableHVMethod;
	/**
	 * Declared before the static block so that it is already set when the block's catch clause
	 * logs.
	 */
	private final static Log moLogger =
		Util.getLog(
			allTrustVerifierClassCache != null
				? allTrustVerifierClassCache
				: (allTrustVerifierClassCache =
					classForName("com.pridaria.messaging.http.ALLTrustVerifier")));

	// the SSL adapter is reached through reflection; instancing is allowed only if all lookups succeed
	static {
		try {
			cTrustAdapterClass = SSLAdapter.class;

			cAllTrustVerifierClass = AllTrustVerifier.class;

			cTrustAdapterConstructor =
				cTrustAdapterClass.getConstructor(
					new Class[] { ISSLVerifier.class, Integer.TYPE });

			cTrustAdapterBindMethod =
				cTrustAdapterClass.getMethod(
					"bindToConnection",
					new Class[] {
						urlConnectionClassCache != null
							? urlConnectionClassCache
							: (urlConnectionClassCache = classForName("java.net.URLConnection"))});

			cTrustAdapterDisableHVMethod =
				cTrustAdapterClass.getMethod(
					"disableHostnameVerification",
					new Class[] {
						urlConnectionClassCache != null
							? urlConnectionClassCache
							: (urlConnectionClassCache = classForName("java.net.URLConnection"))});

			cCanBeInstanced = true;
		} catch (Exception e) {
			// After a failure, fields assigned before the failing lookup keep their values, and
			// the rest stay null.
			moLogger.error("", e);
		}

	}

	public static boolean canBeInstanced() {
		return cCanBeInstanced;
	}

	/**
	 * The class-wide lock makes concurrent first calls create a single shared adapter.
	 */
	private static synchronized void checkAdpaterExistance() throws Exception {
		if (cAdapter == null) {
			Object lAllVerifier = cAllTrustVerifierClass.newInstance();
			cAdapter =
				cTrustAdapterConstructor.newInstance(
					new Object[] { lAllVerifier, new Integer(2)});
		}

	}

	/**
	 * Constructor. Creates a new <code>ALLTrustVerifier</code> instance.
	 */
	public ALLTrustVerifier() {
		super();
	}

	/**
	 * @see com.pridaria.messaging.http.ITrustVerifier#bindToConnection(java.net.URLConnection)
	 */
	public void bindToConnection(URLConnection aVonnection)
		throws GeneralSecurityException {
		try {
			// This is null when the static lookups failed before reaching it, and then the call
			// does nothing.
			if (cTrustAdapterBindMethod != null) {
				checkAdpaterExistance();
				cTrustAdapterBindMethod.invoke(
					cAdapter,
					new Object[] { aVonnection });
			}
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so callers see the adapter's own
			// GeneralSecurityException.
			if (e.getTargetException() instanceof GeneralSecurityException) {
				throw (GeneralSecurityException) e.getTargetException();
			}
			throw new GeneralSecurityException("Binding trust verifier failed", e.getTargetException());
		} catch (Exception e) {
			moLogger.error("", e);
			throw new GeneralSecurityException("Binding trust verifier failed", e);
		}

	}

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.http.ITrustVerifier#disableHostnameVerification(java.net.URLConnection)
	 */
	public void disableHostnameVerification(URLConnection aVonnection)
		throws GeneralSecurityException {
		try {
			if (cTrustAdapterDisableHVMethod != null) {
				checkAdpaterExistance();
				cTrustAdapterDisableHVMethod.invoke(
					cAdapter,
					new Object[] { aVonnection });
			}
		} catch (InvocationTargetException e) {
			// Unlike bindToConnection, other failures are not rethrown: a different target
			// exception is dropped, and any other exception is only logged.
			if (e.getTargetException() instanceof GeneralSecurityException) {
				throw (GeneralSecurityException) e.getTargetException();
			}
		} catch (Exception e) {
			moLogger.error("", e);
		}

	}

	public static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error so that this can be called inside static
			// field initializers.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

}
