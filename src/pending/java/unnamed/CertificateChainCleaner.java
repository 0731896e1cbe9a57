/*
 * Rebuilds a server certificate chain into an ordered path from the first certificate up to a
 * trusted root. Starting from the leaf, each step asks trustRootIndex for a trusted issuer;
 * failing that, it searches the remaining certificates for one whose signature verifies, using
 * isSignedBy. The path is returned at a self-signed trusted certificate. It is also returned when
 * no further signer is found after some trusted certificate was added.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertificateChainCleaner extends ChainCleaner {
    public final TrustRootIndex trustRootIndex;

    public CertificateChainCleaner(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    @Override
    public List cleanChain(List chain, String hostname) throws SSLPeerUnverifiedException {
        // The first certificate is taken as the leaf, and an empty chain makes removeFirst throw
        // NoSuchElementException.
        Deque queue = new ArrayDeque(chain);
        List result = new ArrayList();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;
        // Allows at most nine steps, and a path still growing after that fails as too long.
        for (int i = 0; i < 9; ++i) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
            X509Certificate trustedCert = this.trustRootIndex.findTrustedIssuer(toVerify);
            if (trustedCert != null) {
                // Skips adding the trusted certificate when the path holds only the leaf and the
                // leaf is that certificate, which avoids a duplicate.
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                // A self-signed trusted certificate ends the chain
                if (this.isSignedBy(trustedCert, trustedCert)) {
                    return result;
                }
                // The loop continues so that a trusted intermediate can still be followed to its
                // own issuer.
                foundTrustedCertificate = true;
                continue;
            }
            // Look in the remaining certificates for the one that signed the last certificate
            Iterator iterator = queue.iterator();
            boolean foundSigner = false;
            while (iterator.hasNext()) {
                X509Certificate signingCert = (X509Certificate) iterator.next();
                if (this.isSignedBy(toVerify, signingCert)) {
                    // Removing the signer from the queue stops it from being used twice in the
                    // path.
                    iterator.remove();
                    result.add(signingCert);
                    foundSigner = true;
                    break;
                }
            }
            if (foundSigner) {
                continue;
            }
            // Reaching here without any trusted issuer means the path cannot reach a root, so the
            // chain is rejected. If one was already found, the path built so far is returned.
            if (!foundTrustedCertificate) {
                throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
            }
            return result;
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    public final boolean isSignedBy(X509Certificate certificate, X509Certificate issuer) {
        // The name comparison runs before the signature check, and any GeneralSecurityException
        // from verify counts as not signed.
        if (!certificate.getIssuerDN().equals(issuer.getSubjectDN())) {
            return false;
        }
        try {
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException generalSecurityException) {
            return false;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        return object instanceof CertificateChainCleaner
                && ((CertificateChainCleaner) object).trustRootIndex.equals(this.trustRootIndex);
    }

    @Override
    public int hashCode() {
        return this.trustRootIndex.hashCode();
    }
}
