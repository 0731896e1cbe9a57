/*
 * Checks that V3SSEContextAdapter's NullHostnameVerifier compares the certificate host with the
 * URL host. It also checks that the verifiers installed by SSLAdapter.disableHostnameVerification
 * and by c.c refuse a different host while the platform default verifier refuses everything.
 */
package com.pridaria.reports.https;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;

/** The hostname verifiers that the adapters and the push client install still refuse a certificate for another host. */
public class HostnameVerifierTest {

    @Test
    public void jsseVerifierAcceptsOnlyTheUrlHost() {
        V3SSEContextAdapter.NullHostnameVerifier verifier = new V3SSEContextAdapter.NullHostnameVerifier();
        // The comparison ignores case: "reports" and "Reports" match.
        assertTrue(verifier.verify("reports.example.com", "Reports.example.com"));
        assertFalse(verifier.verify("reports.example.com", "other.example.com"));
    }

    @Test
    public void installedVerifiersLeaveTheHostCheckToThePlatformDefault() throws Exception {
        HostnameVerifier platformDefault = HttpsURLConnection.getDefaultHostnameVerifier();
        // The default is replaced with one that rejects every host. An installed verifier that
        // defers to the default must then refuse as well.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> false);
        try {
            // openConnection does not connect, so no network is needed to get the verifier.
            HttpsURLConnection reports = (HttpsURLConnection) new URL("https://reports.example.com/").openConnection();
            SSLAdapter.disableHostnameVerification(reports);
            assertFalse(reports.getHostnameVerifier().verify("other.example.com", null));
            HttpsURLConnection push = (HttpsURLConnection) new URL("https://push.example.com/").openConnection();
            com.soldanor.ls_client.c.c(push);
            assertFalse(push.getHostnameVerifier().verify("other.example.com", null));
        } finally {
            // The platform default is restored even when an assertion fails, so later tests are
            // not affected.
            HttpsURLConnection.setDefaultHostnameVerifier(platformDefault);
        }
    }
}
