package unnamed;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Verifies a host name against the subject alternative names of the peer certificate.
 */
public final class CertificateHostnameVerifier implements HostnameVerifier {
    public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // The first peer certificate is the leaf. An SSLException, which includes an
            // unverified peer, yields false.
            final X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
            return matchesCertificate(host, certificate);
        } catch (SSLException e) {
            return false;
        }
    }

    /**
     * Returns true if {@code certificate} matches {@code host}.
     */
    public boolean matchesCertificate(String host, X509Certificate certificate) {
        // IP hosts are checked only against ipAddress names and other hosts only against dNSName
        // names. The subject CN is never consulted.
        return StringFormat.isIpAddress(host)
                ? matchesSubjectAltName(host, certificate)
                : matchesDnsNames(host, certificate);
    }

    /**
     * Returns true if {@code host} matches a "dNSName" subject alternative name in
     * {@code certificate}. A wildcard label like "*.example.com" matches a single
     * leftmost label.
     */
    public final boolean matchesDnsNames(String host, X509Certificate certificate) {
        // Locale.US keeps lowercasing independent of the default locale, for example the Turkish
        // dotless i.
        final String lcHost = host.toLowerCase(Locale.US);

        // 2 is dNSName.
        for (String altName : getSubjectAltNames(certificate, 2)) {
            if (matchesHostname(lcHost, altName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if {@code certificate} lists {@code host} as an ipAddress subject
     * alternative name.
     */
    public final boolean matchesSubjectAltName(String host, X509Certificate certificate) {
        // 7 is ipAddress. The comparison is textual, so different spellings of one address, such
        // as "::1" and "0:0:0:0:0:0:0:1", do not match.
        final List<String> altNames = getSubjectAltNames(certificate, 7);
        final int size = altNames.size();

        for (int i = 0; i < size; i++) {
            final String altName = altNames.get(i);
            if (host.equalsIgnoreCase(altName)) {
                return true;
            }
        }

        return false;
    }

    public boolean matchesHostname(String hostname, String pattern) {
        // Basic sanity checks
        if ((hostname == null)
                || (hostname.length() == 0)
                || (hostname.startsWith("."))
                || (hostname.endsWith(".."))
                || (pattern == null)
                || (pattern.length() == 0)
                || (pattern.startsWith("."))
                || (pattern.endsWith("..")))
        {
            return false;
        }

        // Treat both names as absolute domain names.
        if (!hostname.endsWith("."))
        {
            // The trailing dot makes "a.com" and "a.com." compare equal.
            hostname += '.';
        }
        if (!pattern.endsWith("."))
        {
            pattern += '.';
        }
        // Only the pattern is lowercased here; callers must pass a lowercased hostname, as
        // matchesDnsNames does.
        pattern = pattern.toLowerCase(Locale.US);

        // The pattern does not include a wildcard character. Hence simple comparison
        if (!pattern.contains("*"))
        {
            return hostname.equals(pattern);
        }

        // Only a single '*' as the left-most label is supported.
        if (!pattern.startsWith("*.") || (pattern.indexOf('*', 1) != -1))
        {
            return false;
        }

        if (hostname.length() < pattern.length())
        {
            return false;
        }

        // A bare "*." pattern matches nothing
        if ("*.".equals(pattern))
        {
            return false;
        }

        // Compare substring after '*' with the substring of hostname
        final String suffix = pattern.substring(1);
        if (!hostname.endsWith(suffix))
        {
            return false;
        }

        // Check that the range between the beginning and wildcard has no '.'
        final int matchIdx = hostname.length() - suffix.length();
        return matchIdx <= 0 || hostname.lastIndexOf('.', matchIdx - 1) == -1;
    }

    /**
     * Each entry is a [Integer type, value] list. Short, null or untyped entries are skipped. No
     * alternative names or a parse failure yields an empty list.
     */
    public static List<String> getSubjectAltNames(X509Certificate certificate, int type) {
        final List<String> result = new ArrayList<String>();

        try {
            final Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }

            for (Object subjectAltName : subjectAltNames) {
                final List<?> entry = (List<?>) subjectAltName;
                if (entry == null || entry.size() < 2) {
                    continue;
                }
                Integer altNameType = (Integer) entry.get(0);
                if (altNameType == null) {
                    continue;
                }
                if (altNameType == type) {
                    final String altName = (String) entry.get(1);
                    if (altName != null) {
                        result.add(altName);
                    }
                }
            }

            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the subject alternative names of {@code certificate} of both
     * types ipAddress (7) and dNSName (2).
     */
    public static List<String> getAllSubjectNames(X509Certificate certificate) {
        // IP addresses come before DNS names.
        final List<String> hosts = getSubjectAltNames(certificate, 7);
        final List<String> dns = getSubjectAltNames(certificate, 2);
        final List<String> results = new ArrayList<String>(hosts.size() + dns.size());

        results.addAll(hosts);
        results.addAll(dns);

        return results;
    }
}
