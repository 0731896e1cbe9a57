package com.pridaria.reports.https;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;

/** The hostname verifiers that the adapters install still refuse a certificate for another host. */
public class HostnameVerifierTest {

    @Test
    public void jsseVerifierAcceptsOnlyTheUrlHost() {
        V3SSEContextAdapter.NullHostnameVerifier verifier = new V3SSEContextAdapter.NullHostnameVerifier();
        assertTrue(verifier.verify("reports.example.com", "Reports.example.com"));
        assertFalse(verifier.verify("reports.example.com", "other.example.com"));
    }

    @Test
    public void adapterLeavesTheHostCheckToThePlatformDefault() throws Exception {
        HttpsURLConnection connection =
                (HttpsURLConnection) new URL("https://reports.example.com/").openConnection();
        SSLAdapter.disableHostnameVerification(connection);
        assertFalse(connection.getHostnameVerifier().verify("other.example.com", null));
    }
}
