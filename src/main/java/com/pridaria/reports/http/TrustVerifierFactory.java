/*
 * Caches one factory per name in a static Hashtable. Names other than "none" load
 * com.pridaria.reports.http.<NAME>TrustVerifier by reflection, and that class's static
 * canBeInstanced must return true. A failed name is cached as a sentinel, so getInstance returns
 * null for it without retrying. getVerifier creates a new verifier on each call.
 */
package com.pridaria.reports.http;

import com.pridaria.messaging.http.ITrustVerifier;

import java.util.Hashtable;

public class TrustVerifierFactory {
	private static final String TRUST_NONE = "none";
	private static final String TRUST_ALL = "all";
	/**
	 * Sentinel stored for names whose factory could not be built, and it is compared by identity.
	 */
	private static final Boolean CANNOT_BE_INSTANCED = new Boolean(true);

	private static Hashtable cTrustVerifierFactories = new Hashtable();
	private Class mTrustVerifierClass;

	private TrustVerifierFactory(String verifierName) throws Exception {
		if (!TRUST_NONE.equals(verifierName)) {
			// The name is upper-cased to build the class name, so "all" looks up ALLTrustVerifier.
			mTrustVerifierClass = Class.forName("com.pridaria.reports.http." + verifierName.toUpperCase()
			+ "TrustVerifier");
			// canBeInstanced is invoked statically with a null target, and a false result aborts
			// construction.
			if (!((Boolean) mTrustVerifierClass.getMethod("canBeInstanced", null)
			.invoke(null, null)).booleanValue()) {
				throw new Exception("Verifier " + verifierName + " can't be instanced");
			}
		}
	}

	public static TrustVerifierFactory getInstance(String aoName) {
		if (aoName == null)
			aoName = TRUST_NONE;
		Object factory = cTrustVerifierFactories.get(aoName);
		if (factory == null) {
			// If the constructor throws, the sentinel stays in place and is cached, so the failure
			// is remembered.
			factory = CANNOT_BE_INSTANCED;
			try {
				factory = new TrustVerifierFactory(aoName);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			cTrustVerifierFactories.put(aoName, factory);
		}
		if (factory == CANNOT_BE_INSTANCED)
			return null;
		else
			return (TrustVerifierFactory) factory;
	}

	public ITrustVerifier getVerifier() {
		// For "none" the class is null, so this returns null; an instantiation failure is printed
		// and also yields null.
		if (mTrustVerifierClass != null) {
			try {
				return (ITrustVerifier) mTrustVerifierClass.newInstance();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
