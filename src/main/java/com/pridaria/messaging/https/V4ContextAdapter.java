/*
 * Builds a TLS SSLContext from either a client private key with its certificate chain or a key
 * store, and hands out client and server socket factories made from that context. Both
 * constructors store their inputs first and then initialise the context, because choosing key
 * managers reads those fields. Trust starts from the JVM's cacerts store, and the first X509 trust
 * manager found there is wrapped so that an optional ISSLVerifier can check peer chains alongside,
 * instead of, or ahead of the platform check, as verifierMode selects. Client keys are served by
 * an inner key manager under one fixed alias.
 */
package com.pridaria.messaging.https;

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
 * <code>V4ContextAdapter</code> implements
 *  <code>IContextAdapter</code> and is used
 * in secure context with V4 protocol.
 */
class V4ContextAdapter implements IContextAdapter {
	
	/**
	 * client PK (client preferences)
	 */
	private PrivateKey privateKey;
	
	/**
	 * certificate chain for client key
	 */
	private X509Certificate[] certChain;
	
	/**
	 * SSL certificate verifier
	 */
	private ISSLVerifier verifier;
	

	/**
	 * verifier mode: 0 - trust manager is used only if the verifier fails,
	 * 1 - verifier and trust manager, 2 - verifier only
	 */
	private int verifierMode;

	/**
	 * <code>KeyStore</code> used to create adapter.
	 */
	private KeyStore keyStore;
	
	/**
	 * <code>KeyStore</code> password.
	 */
	private String keyStorePassword;
	
	/**
	 * current SSL context (includes key store, secure rnd generator ...).
	 */
	private SSLContext context;
	
	
	/**
	 * constructs adapter with keyStore and keyStorePassword
	 * this file can be created with java keytool (or other tools)
	 * 
	 * @param verifier
	 * @param verifierMode
	 * @param keyStore
	 * @param keyStorePassword
	 * @throws GeneralSecurityException
	 */
	public V4ContextAdapter(ISSLVerifier verifier, int verifierMode, KeyStore keyStore, String keyStorePassword) throws GeneralSecurityException {
		this.verifier = verifier;
		this.verifierMode = verifierMode;
		this.keyStore = keyStore;
		this.keyStorePassword = keyStorePassword;
	    // The fields must be set before this point, since getKeyManagers reads keyStore and
	    // keyStorePassword; the null third argument to init lets JSSE pick its default
	    // SecureRandom.
	    context = SSLContext.getInstance("TLS");
	    context.init(getKeyManagers(), getTrustManagers(), null);
	}
	
	/**
	 * hostname verifier (delegates to the platform default)
	 */
	public static class NullHostnameVerifier implements HostnameVerifier {
		/**
		 * The platform default is read once, when the instance is created, so a later
		 * HttpsURLConnection.setDefaultHostnameVerifier call does not change an existing instance.
		 */
		private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

		private NullHostnameVerifier() {
			super();
		}

		public boolean verify(String hostname, SSLSession session) {
			return defaultVerifier.verify(hostname, session);
		}
	 }

	 public static void disableHostnameVerification(HttpsURLConnection connection
		) {				
		 // Each call makes a new instance, so the connection gets whatever default verifier is in
		 // place at the time of this call.
		 NullHostnameVerifier hostnameVerifier = new NullHostnameVerifier();	
		 connection.setHostnameVerifier(hostnameVerifier);
	}

	/**
	 * constructs V4 adapter with client certificates
	 * 
	 * @param privateKey
	 * @param certChain
	 * @throws GeneralSecurityException
	 */
	public V4ContextAdapter(ISSLVerifier verifier, int verifierMode, PrivateKey privateKey, X509Certificate[] certChain) throws GeneralSecurityException {
		this.verifier = verifier;
		this.verifierMode = verifierMode;
		this.privateKey = privateKey;
		this.certChain = certChain;
		context = SSLContext.getInstance("TLS");
	    // With a key and chain, getKeyManagers returns the single inner key manager, and the
	    // keyStore field stays null.
	    context.init(getKeyManagers(), getTrustManagers(), null);
	}

	/**
	 * returns array of key managers for current key store.
	 * @return
	 * @throws GeneralSecurityException
	 */
	private KeyManager[] getKeyManagers() throws GeneralSecurityException {
		// A private key takes precedence over a key store; if both are null, null is passed to
		// SSLContext.init.
		if (this.privateKey != null) {
			return new KeyManager[] { new MyKeyManager() };
		} else if (this.keyStore != null) {
			final KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		    // keyStorePassword must be non-null whenever keyStore is set, because toCharArray is
		    // called on it without a check.
		    factory.init(this.keyStore, this.keyStorePassword.toCharArray());
	
		    return factory.getKeyManagers();
		} else {
			return null;
		}
	}
	
	/**
	 * returns array of trust managers for current key store.
	 * @return
	 * @throws GeneralSecurityException
	 */
	private TrustManager[] getTrustManagers() throws GeneralSecurityException {
		final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    // Trust material always comes from the JVM cacerts store, whichever constructor was used.
	    factory.init(loadCaCerts());
	    final TrustManager[] trustManagers = factory.getTrustManagers();
	    TrustManager trustManager = null;

	    for (int i = 0; i < trustManagers.length; i++) {
			trustManager = trustManagers[i];
			if (trustManager instanceof X509TrustManager) {
			    // Now wrap the default TrustManager into our own:
				trustManagers[i] = new MyTrustManager((X509TrustManager)trustManager);
				return trustManagers;
			}
	    }
	    // Reached only when the factory yields no X509TrustManager, and then the constructor fails
	    // with this unchecked exception.
	    throw new RuntimeException("No default X509TrustManager available");
	}

	
	public static KeyStore loadCaCerts() throws GeneralSecurityException {
		try {
			KeyStore ks = KeyStore.getInstance("JKS");		
			// load the Java defaults cacerts
			String filename = new StringBuffer()
		        .append(System.getProperty("java.home"))
		        .append("/lib/security/cacerts")
		        .toString();
			// The path is java.home plus /lib/security/cacerts; if that file is absent, the
			// FileNotFoundException is an IOException and is rethrown below as
			// GeneralSecurityException.
			FileInputStream fis = new FileInputStream(filename);
			try {
				// A null password loads the store without checking its integrity, which is enough
				// for reading public CA certificates.
				ks.load(new BufferedInputStream(fis), null);
			} finally {
				fis.close();
			}
			return ks;
	    } catch (IOException e) {
			// Only the text of the IOException is kept; the original exception is not attached as
			// a cause.
			throw new GeneralSecurityException(e.toString());
	    }
	}
	
	/**
	 * @see IContextAdapter#getServerSocketFactory()
	 */
	public SSLServerSocketFactory getServerSocketFactory() throws GeneralSecurityException {
		return this.context.getServerSocketFactory();
	}

	/**
	 * @see IContextAdapter#getSocketFactory()
	 */
	public SSLSocketFactory getSocketFactory() throws GeneralSecurityException {
		return this.context.getSocketFactory();
	}

	/**
	 * custom key manager
	 */
	public class MyKeyManager implements X509KeyManager {
			
		private MyKeyManager() {
			super();
		}
		
		/**
		 * @see javax.net.ssl.X509KeyManager#chooseClientAlias(java.lang.String[], java.security.Principal[], java.net.Socket)
		 */
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			// The same alias is returned whatever key types or issuers the peer asks for, so the
			// one key and chain are always offered.
			return "OneAndOnly";
		}

		/**
		 * @see javax.net.ssl.X509KeyManager#chooseServerAlias(java.lang.String, java.security.Principal[], java.net.Socket)
		 */
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return "OneAndOnly";
		}

		/**
		 * @see javax.net.ssl.X509KeyManager#getCertificateChain(java.lang.String)
		 */
		public X509Certificate[] getCertificateChain(String alias) {
			// Any other alias yields null, which JSSE takes to mean no chain is available.
			return ("OneAndOnly".equals(alias)) ? V4ContextAdapter.this.certChain : null;
		}

		/**
		 * @see javax.net.ssl.X509KeyManager#getClientAliases(java.lang.String, java.security.Principal[])
		 */
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return IContextAdapter.ALIASES;
		}

		/**
		 * @see javax.net.ssl.X509KeyManager#getPrivateKey(java.lang.String)
		 */
		public PrivateKey getPrivateKey(String alias) {
			return ("OneAndOnly".equals(alias)) ? V4ContextAdapter.this.privateKey : null;
		}

		/**
		 * @see javax.net.ssl.X509KeyManager#getServerAliases(java.lang.String, java.security.Principal[])
		 */
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return IContextAdapter.ALIASES;
		}
	};

	/**
	 * custom trust manager
	 */
	public class MyTrustManager implements X509TrustManager {

	    private X509TrustManager baseManager;
	    private MyTrustManager(X509TrustManager manager) {
	        super();
	        baseManager = manager;
	    }
	    
	    private void checkVerified(X509Certificate [] certificates) throws CertificateException {
			try {
				// Turns a verifier rejection into a CertificateException, the only checked
				// exception the trust-manager methods may throw.
				verifier.verifyTrust(certificates);
			} catch (SSLVerifierException e) {
				throw new CertificateException(e.toString());
			}
	    }
	    
	    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
			// With no verifier, verifierMode is ignored and only the platform check runs, so an
			// unknown mode value never raises an error here.
			if (verifier != null) {
				switch (verifierMode) {
					// Mode 0 accepts the chain if the verifier passes; otherwise the platform
					// check decides, and its exception, not the verifier's, reaches the caller.
					case 0:
						try {
						    this.checkVerified(certificates);
						} catch (CertificateException e) {
							this.baseManager.checkClientTrusted(certificates, authType);
						}
						break;
					case 2:
						this.checkVerified(certificates);
						break;
					// Mode 1 requires both checks to pass, with the verifier run first, so a
					// verifier failure stops the check before the platform manager is called.
					case 1:
						this.checkVerified(certificates);
						this.baseManager.checkClientTrusted(certificates, authType);
						break;
					default:
						// An unknown mode fails the handshake with IllegalArgumentException rather
						// than CertificateException.
						throw new IllegalArgumentException("Unknown verifierMode: " + verifierMode);
				}
			} else {
		        this.baseManager.checkClientTrusted(certificates, authType);
			}
	    }

	    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
			// Applies the same mode rules as checkClientTrusted to server chains.
			if (verifier != null) {
				switch (verifierMode) {
					case 0:
						try {
						    this.checkVerified(certificates);
						} catch (CertificateException e) {
							this.baseManager.checkServerTrusted(certificates, authType);
						}
						break;
					case 2:
						this.checkVerified(certificates);
						break;
					case 1:
						this.checkVerified(certificates);
						this.baseManager.checkServerTrusted(certificates, authType);
						break;
					default:
						throw new IllegalArgumentException("Unknown verifierMode: " + verifierMode);
				}
			} else {
	            this.baseManager.checkServerTrusted(certificates, authType);
			}
	    }
	    
	    public X509Certificate[] getAcceptedIssuers() {
	        // Only the platform manager's issuers are advertised; anything the verifier would
	        // accept is not listed here.
	        return this.baseManager.getAcceptedIssuers();
	    }
	}
}
