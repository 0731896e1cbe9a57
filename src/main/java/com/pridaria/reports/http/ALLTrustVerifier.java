/*
 * Binds an SSLAdapter built around an AllTrustVerifier to URL connections and turns off their
 * hostname checks, calling the adapter through reflected methods. The static block looks up the
 * constructor and both methods once. The adapter is built on first use and shared by all
 * instances. Only GeneralSecurityException failures from the adapter reach the caller; other
 * errors are printed and swallowed.
 */
package com.pridaria.reports.http;

import com.pridaria.messaging.http.ITrustVerifier;
import com.pridaria.reports.https.AllTrustVerifier;
import com.pridaria.reports.https.ISSLVerifier;
import com.pridaria.reports.https.SSLAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.security.GeneralSecurityException;

/**
 * Trust verifier that accepts all certificates, backed by an SSLAdapter accessed via reflection.
 */
public class ALLTrustVerifier implements ITrustVerifier {

	private static Class cTrustAdapterClass;
	private static Class cAllTrustVerifierClass;

	private static Object cAdapter;

	private static Constructor cTrustAdapterConstructor;
	/**
	 * Package-visible cache of URLConnection's Class, filled by the first lookup so that the
	 * second getMethod call reuses it.
	 */
	static Class urlConnectionClassCache;
	private static Method cTrustAdapterBindMethod;
	private static Method cTrustAdapterDisableHVMethod;

	private static boolean cCanBeInstanced;

	static {
		try {
			cTrustAdapterClass = SSLAdapter.class;
			cAllTrustVerifierClass = AllTrustVerifier.class;
			cTrustAdapterConstructor = SSLAdapter.class.getConstructor(new Class[] {
				ISSLVerifier.class, int.class
			});
			cTrustAdapterBindMethod = cTrustAdapterClass.getMethod("bindToConnection",
			new Class[] { urlConnectionClassCache != null ? urlConnectionClassCache
			: (urlConnectionClassCache = classForName("java.net.URLConnection")) });
			cTrustAdapterDisableHVMethod = cTrustAdapterClass.getMethod("disableHostnameVerification",
			new Class[] { urlConnectionClassCache != null ? urlConnectionClassCache
			: (urlConnectionClassCache = classForName("java.net.URLConnection")) });
			// Reached only when every lookup above succeeded; any exception skips it and leaves
			// cCanBeInstanced false.
			cCanBeInstanced = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean canBeInstanced() {
		return cCanBeInstanced;
	}

	/**
	 * Synchronized so that concurrent first calls build only one adapter. It wraps a new
	 * AllTrustVerifier with mode 2 and keeps the result in cAdapter for all later calls.
	 */
	private static synchronized void checkAdpaterExistance() throws Exception {
		if (cAdapter == null)
			cAdapter = cTrustAdapterConstructor.newInstance(new Object[] { cAllTrustVerifierClass
			.newInstance(), new Integer(2) });
	}

	/**
	 * @return class for a class name if possible.
	 * @see java.lang.Class#forName(java.lang.String)
	 */
	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Rethrown as an unchecked NoClassDefFoundError with the same message.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.pridaria.reports.http.ITrustVerifier#bindToConnection(java.net.URLConnection)
	 */
	public void bindToConnection(URLConnection aoConnection) throws GeneralSecurityException {
		try {
			// Stays null when the static lookups failed, and then the call does nothing.
			if (cTrustAdapterBindMethod != null) {
				checkAdpaterExistance();
				cTrustAdapterBindMethod.invoke(cAdapter, new Object[] { aoConnection });
			}
		}
		catch (InvocationTargetException ex1) {
			// Reflection wraps the adapter's own exception; only a GeneralSecurityException is
			// unwrapped and rethrown, and any other cause is dropped without notice.
			Throwable realException = ex1.getTargetException();
			if (realException instanceof GeneralSecurityException) {
				throw (GeneralSecurityException) realException;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.pridaria.reports.http.ITrustVerifier#disableHostnameVerification(java.net.URLConnection)
	 */
	public void disableHostnameVerification(URLConnection aoConnection) throws GeneralSecurityException {
		try {
			if (cTrustAdapterDisableHVMethod != null) {
				checkAdpaterExistance();
				cTrustAdapterDisableHVMethod.invoke(cAdapter, new Object[] { aoConnection });
			}
		}
		catch (InvocationTargetException ex) {
			Throwable realException = ex.getTargetException();
			if (realException instanceof GeneralSecurityException) {
				throw (GeneralSecurityException) realException;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
