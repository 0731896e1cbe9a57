package com.pridaria.reports.https;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hostname verifiers that the adapters install still refuse a certificate for another host. */
public class HostnameVerifierTest {

    @Test
    public void jsseVerifierAcceptsOnlyTheUrlHost() {
        V3SSEContextAdapter.NullHostnameVerifier verifier = new V3SSEContextAdapter.NullHostnameVerifier();
        assertTrue(verifier.verify("reports.example.com", "Reports.example.com"));
        assertFalse(verifier.verify("reports.example.com", "other.example.com"));
    }
}
