/*
 * Builds a TLS SSLContext for HTTPS sockets. Its key managers present either one supplied key and
 * chain or the entries of a supplied key store. Its trust manager wraps the default X509 trust
 * manager, which is loaded from the JRE cacerts file and is consulted together with an
 * ISSLVerifier as verifierMode selects. Each constructor stores its inputs before calling init,
 * because getKeyManagers and getTrustManagers read those fields. Server and client socket
 * factories come from the finished context.
 */
package com.pridaria.reports.https;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Internal use only.
 *
 */
class V4ContextAdapter
implements IContextAdapter {
 	/**
 	 * privateKey is non-null here, so getKeyManagers chooses MyKeyManager and serves this key and
 	 * certChain.
 	 */
 	public V4ContextAdapter(ISSLVerifier verifier, 
						int verifierMode, 
						PrivateKey privateKey,
						X509Certificate[] certChain) throws GeneralSecurityException {
		this.verifier = verifier;		
		this.verifierMode = verifierMode;
		this.privateKey = privateKey;
		this.certChain = certChain;
		context = SSLContext.getInstance("TLS");
		// A null SecureRandom lets the context pick its default source of randomness.
		context.init(getKeyManagers(), getTrustManagers(), null);
	}
 	/**
 	 * keyStorePassword must be non-null whenever keyStore is, since getKeyManagers calls
 	 * toCharArray on it.
 	 */
 	public V4ContextAdapter(ISSLVerifier verifier, 
						int verifierMode, 
						KeyStore keyStore,
						String keyStorePassword) throws GeneralSecurityException {
		this.verifier = verifier;		
		this.verifierMode = verifierMode;
		this.keyStore = keyStore;
		this.keyStorePassword = keyStorePassword;
		context = SSLContext.getInstance("TLS");
		context.init(getKeyManagers(), getTrustManagers(), null);		
	}
	public SSLServerSocketFactory getServerSocketFactory() throws GeneralSecurityException {
		return context.getServerSocketFactory();
	}
	public SSLSocketFactory getSocketFactory() throws GeneralSecurityException {
		return context.getSocketFactory();
	}	
	/**
	 * The installed verifier does not keep a fixed default. It reads the HttpsURLConnection
	 * default each time a host is checked.
	 */
	public static void disableHostnameVerification(HttpsURLConnection con) {
		con.setHostnameVerifier(new NullHostnameVerifier());
	}
	private ISSLVerifier 	verifier;
	private int 			verifierMode;
	private KeyStore 		keyStore;
	private String          keyStorePassword;
	private SSLContext		context;
	private PrivateKey 		privateKey;
	private X509Certificate[] certChain;	
	// Leaves the host name check to the platform default.
	public static class NullHostnameVerifier implements HostnameVerifier {
		private NullHostnameVerifier() {
		}
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}		
	}
	/**
	 * privateKey takes precedence over keyStore. If both are null, the result is null, and that
	 * null is passed to SSLContext.init.
	 */
	private KeyManager[] getKeyManagers() throws GeneralSecurityException {
		KeyManager[] keyManagers = null;
		if(privateKey != null) {
			keyManagers = new KeyManager[] { new MyKeyManager() };
		}
		else if(keyStore != null) {	
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, keyStorePassword.toCharArray());
			keyManagers= kmf.getKeyManagers();
		}
		return keyManagers;
	}	
	/**
	 * Only the first X509TrustManager in the factory's array is wrapped. Any other entries are
	 * returned unchanged. If there is no X509TrustManager, context creation fails with a
	 * RuntimeException.
	 */
	private TrustManager[] getTrustManagers() throws GeneralSecurityException {
		TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(
		TrustManagerFactory.getDefaultAlgorithm());
		KeyStore caKS = loadCaCerts();
		tmFactory.init(caKS);
		TrustManager[] sslTrustManagers = tmFactory.getTrustManagers();		
		for(int i = 0; i < sslTrustManagers.length; ++i) {
			TrustManager tm = sslTrustManagers[i];
			if(tm instanceof X509TrustManager) {
				sslTrustManagers[i] = new MyTrustManager((X509TrustManager) tm);
				return sslTrustManagers;
			}
		}
		throw new RuntimeException("No default X509TrustManager available");
	}
	/**
	 * With a null password, KeyStore.load reads the certificates without an integrity check. An
	 * IOException is rethrown as a GeneralSecurityException that carries only its text, not its
	 * cause.
	 */
	public static KeyStore loadCaCerts() throws GeneralSecurityException {
		try {
			KeyStore result = KeyStore.getInstance("JKS");
			String filename = System.getProperty("java.home") + "/lib/security/cacerts";
			FileInputStream in = new FileInputStream(filename);
			try {
				result.load(new BufferedInputStream(in), null);
			} finally {
				in.close();
			}
			return result;
		}
		catch(IOException e) {
			throw new GeneralSecurityException(e.toString());
		}
	}
	/**
	 * Every client and server request receives the same fixed alias. certChain and privateKey are
	 * returned only for that alias and null for any other.
	 */
	public class MyKeyManager implements X509KeyManager {
		private MyKeyManager() {
		}
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			return "OneAndOnly";
		}
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return "OneAndOnly";
		}
		public X509Certificate[] getCertificateChain(String alias) {
			return "OneAndOnly".equals(alias) ? certChain : null;
		}
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return ALIASES;
		}
		public PrivateKey getPrivateKey(String alias) {
			return "OneAndOnly".equals(alias) ? privateKey : null;
		}
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return ALIASES;
		}
	}	
	public class MyTrustManager implements X509TrustManager {
		private MyTrustManager(X509TrustManager baseManager) {
			this.baseManager = baseManager;
		}
		private void checkVerified(X509Certificate[] chain) throws CertificateException {		
			try {
				verifier.verifyTrust(chain);
			}
			catch(SSLVerifierException e) {
				throw new CertificateException(e.toString());
			}
		}
		/**
		 * With mode 2, the verifier alone decides. With mode 1, both must accept, and the verifier
		 * runs first. With mode 0, the default manager decides only when the verifier rejects.
		 * Example for mode 0: verifyTrust throws an SSLVerifierException, which checkVerified
		 * turns into a CertificateException; the catch then calls baseManager, and if that
		 * accepts, the chain is trusted. Any other mode fails the handshake with an
		 * IllegalArgumentException. A null verifier means only the default checks run.
		 */
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if(verifier != null) {
				switch(verifierMode) {
				case 2: // own verifier only
					checkVerified(chain);
					break;
				case 1: // own verifier and the default trust manager
					checkVerified(chain);
					baseManager.checkClientTrusted(chain, authType);
					break;
				case 0: // own verifier, falling back to the default trust manager
					try {
						checkVerified(chain);
					}
					catch(CertificateException e) {
						baseManager.checkClientTrusted(chain, authType);
					}
					break;
				default:
					throw new IllegalArgumentException("Unknown verifierMode: " + verifierMode);
				}
			}
			else baseManager.checkClientTrusted(chain, authType);
		}
		/**
		 * This uses the same mode rules as checkClientTrusted, applied to the peer server's chain.
		 */
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if(verifier != null) {
				switch(verifierMode) {
				case 2: // own verifier only
					checkVerified(chain);
					break;
				case 1: // own verifier and the default trust manager
					checkVerified(chain);
					baseManager.checkServerTrusted(chain, authType);
					break;
				case 0: // own verifier, falling back to the default trust manager
					try {
						checkVerified(chain);
					}
					catch(CertificateException e) {
						baseManager.checkServerTrusted(chain, authType);
					}
					break;
				default:
					throw new IllegalArgumentException("Unknown verifierMode: " + verifierMode);
				}
			}
			else baseManager.checkServerTrusted(chain, authType);
		}
		/**
		 * Advertised issuers come only from the default manager, so the verifier adds none.
		 */
		public X509Certificate[] getAcceptedIssuers() {
			return baseManager.getAcceptedIssuers();
		}
		private X509TrustManager baseManager; //The existing trust manager used by JSSE
	}
}
