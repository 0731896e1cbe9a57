/* Replacement for com.sun.net.ssl (in no JDK or Android that runs here): the members that the app calls, handed on to javax.net.ssl. */
package com.sun.net.ssl;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SSLContext {
    private final javax.net.ssl.SSLContext mContext;

    private SSLContext(javax.net.ssl.SSLContext context) {
        mContext = context;
    }

    /**
     * Declares GeneralSecurityException, unlike the public class, whose getInstance declares
     * NoSuchAlgorithmException and whose init declares KeyManagementException, so callers here
     * must catch the wider type.
     */
    public static SSLContext getInstance(String protocol) throws GeneralSecurityException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    public final String getProtocol() {
        return mContext.getProtocol();
    }

    public final void init(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws GeneralSecurityException {
        mContext.init(toJavax(km), toJavax(tm), random);
    }

    public final SSLSocketFactory getSocketFactory() {
        return mContext.getSocketFactory();
    }

    public final SSLServerSocketFactory getServerSocketFactory() {
        return mContext.getServerSocketFactory();
    }

    static javax.net.ssl.KeyManager[] toJavax(KeyManager[] km) {
        if (km == null) {
            return null;
        }
        java.util.List<javax.net.ssl.KeyManager> list = new java.util.ArrayList<>();
        for (KeyManager k : km) {
            if (k instanceof KeyManagerFactory.Wrapped) {
                list.add(((KeyManagerFactory.Wrapped) k).mManager);
            } else if (k instanceof X509KeyManager) {
                final X509KeyManager x = (X509KeyManager) k;
                list.add(new javax.net.ssl.X509KeyManager() {
                    public String[] getClientAliases(String keyType, Principal[] issuers) {
                        return x.getClientAliases(keyType, issuers);
                    }

                    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
                        for (String keyType : keyTypes) {
                            String alias = x.chooseClientAlias(keyType, issuers);
                            if (alias != null) {
                                return alias;
                            }
                        }
                        return null;
                    }

                    public String[] getServerAliases(String keyType, Principal[] issuers) {
                        return x.getServerAliases(keyType, issuers);
                    }

                    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                        return x.chooseServerAlias(keyType, issuers);
                    }

                    public X509Certificate[] getCertificateChain(String alias) {
                        return x.getCertificateChain(alias);
                    }

                    public PrivateKey getPrivateKey(String alias) {
                        return x.getPrivateKey(alias);
                    }
                });
            }
        }
        return list.toArray(new javax.net.ssl.KeyManager[0]);
    }

    static javax.net.ssl.TrustManager[] toJavax(TrustManager[] tm) {
        if (tm == null) {
            return null;
        }
        java.util.List<javax.net.ssl.TrustManager> list = new java.util.ArrayList<>();
        for (TrustManager t : tm) {
            if (t instanceof TrustManagerFactory.Wrapped) {
                list.add(((TrustManagerFactory.Wrapped) t).mManager);
            } else if (t instanceof X509TrustManager) {
                final X509TrustManager x = (X509TrustManager) t;
                list.add(new javax.net.ssl.X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        if (!x.isClientTrusted(chain)) {
                            throw new CertificateException("client not trusted");
                        }
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        if (!x.isServerTrusted(chain)) {
                            throw new CertificateException("server not trusted");
                        }
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return x.getAcceptedIssuers();
                    }
                });
            }
        }
        return list.toArray(new javax.net.ssl.TrustManager[0]);
    }
}
