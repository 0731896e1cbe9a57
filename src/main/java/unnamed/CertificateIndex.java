/*
 * Indexes certificates by subject name and finds, for a given certificate, an indexed certificate
 * whose public key verifies its signature. Several certificates may share one subject, so each
 * name maps to an insertion-ordered set and findIssuer tries them in that order. Equality and hash
 * come from the map alone.
 */
package unnamed;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CertificateIndex implements IssuerLookup {

    /**
     * Maps each X500Principal subject to a LinkedHashSet of certificates; adding the same
     * certificate twice keeps one entry.
     */
    public final Map certificatesByPrincipal = new LinkedHashMap();

    public CertificateIndex(X509Certificate... certificates) {
        for (X509Certificate certificate : certificates) {
            X500Principal subjectPrincipal = certificate.getSubjectX500Principal();

            Set principalCertificates = (Set) certificatesByPrincipal.get(subjectPrincipal);
            if (principalCertificates == null) {
                principalCertificates = new LinkedHashSet(1);
                certificatesByPrincipal.put(subjectPrincipal, principalCertificates);
            }

            principalCertificates.add(certificate);
        }
    }

    @Override
    public X509Certificate findIssuer(X509Certificate certificate) {
        X500Principal issuerPrincipal = certificate.getIssuerX500Principal();

        // Lookup by issuer name narrows the candidates; no entry for that name returns null.
        Set certificates = (Set) certificatesByPrincipal.get(issuerPrincipal);
        if (certificates == null) return null;

        for (X509Certificate candidateIssuer : (Set<X509Certificate>) certificates) {
            PublicKey publicKey = candidateIssuer.getPublicKey();
            // Any verify failure means this candidate did not sign the certificate, so the loop
            // tries the next one and returns null if none verifies.
            try {
                certificate.verify(publicKey);
                return candidateIssuer;
            } catch (Exception e) {
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (other instanceof CertificateIndex)
                && ((CertificateIndex) other).certificatesByPrincipal.equals(
                certificatesByPrincipal);
    }

    @Override
    public int hashCode() {
        return certificatesByPrincipal.hashCode();
    }
}
