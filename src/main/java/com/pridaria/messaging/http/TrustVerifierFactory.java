/*
 * Caches one factory per trust mode and creates verifier objects for that mode by reflection.
 * getInstance maps a null mode to "none", which loads no class and so yields null verifiers; any
 * other mode names a class in this package built from the mode in upper case plus "TrustVerifier",
 * e.g. "all" loads ALLTrustVerifier, whose static canBeInstanced must return true. A mode that
 * fails is remembered, and later calls return null without retrying.
 */
package com.pridaria.messaging.http;

import com.pridaria.util.Util;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.apache.commons.logging.Log;

public class TrustVerifierFactory {
	
	static Class trustVerifierFactoryClassCache;
	private final static Log moLogger =
		Util.getLog(
			trustVerifierFactoryClassCache != null
				? trustVerifierFactoryClassCache
				: (trustVerifierFactoryClassCache =
					classForName("com.pridaria.messaging.http.TrustVerifierFactory")));
	private static final Boolean CANNOT_BE_INSTANCED = new Boolean(true);

	private final static String TRUST_NONE = "none";
	private final static String TRUST_ALL = "all";
	private static Hashtable cTrustVerifierFactories = new Hashtable();
	private Class mTrustVerifierClass;
	/**
	 * Constructor. Creates a new <code>TrustVerifierFactory</code> instance.
	 */
	private TrustVerifierFactory(String aMode) throws  Exception {
		super();
		if (!TRUST_NONE.equals(aMode)) {
			mTrustVerifierClass =
				Class.forName(
					"com.pridaria.messaging.http."
						+ aMode.toUpperCase()
						+ "TrustVerifier");
			// Throws if the class lacks a public static no-argument canBeInstanced returning a
			// Boolean; getInstance turns each such failure into a cached null result.
			Method canBeInstancedMethod = mTrustVerifierClass.getMethod("canBeInstanced", null);
			if (!((Boolean)(canBeInstancedMethod.invoke(null, null))).booleanValue())
				throw new Exception ("Verifier " + aMode + " can't be instanced");
		}
	}

	/**
	 * Method getInstance.
	 * @param aMode
	 * @return TrustVerifierFactory
	 */
	public static TrustVerifierFactory getInstance(String aMode) {
		if (aMode == null)
			aMode = TRUST_NONE;

		Object verifierFactory = cTrustVerifierFactories.get(aMode) ;
		if (verifierFactory == null) {
			verifierFactory = CANNOT_BE_INSTANCED;
			try {
				verifierFactory = new TrustVerifierFactory(aMode);
			} catch (Exception e) {
				moLogger.error("", e);
			}
			cTrustVerifierFactories.put(aMode, verifierFactory);
		}
		return verifierFactory == CANNOT_BE_INSTANCED ? null : (TrustVerifierFactory)verifierFactory;
	}

	/**
	 * Method getVerifier.
	 * @return ITrustVerifier
	 */
	public ITrustVerifier getVerifier() {
		if (mTrustVerifierClass != null) {
			try {
				// Each call makes a new verifier through the class's public no-argument
				// constructor; a failure is logged and gives null.
				return (ITrustVerifier) mTrustVerifierClass.newInstance();
			} catch (Exception e) {
				moLogger.error("", e);
			}
		}
		return null;
	}
	
	public static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

}
