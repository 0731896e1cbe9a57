package com.soldanor.ls_client;

import static org.junit.Assert.assertFalse;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;

/** The verifier that the SSL test setting installs still refuses a certificate for another host. */
public class SslTestHostnameTest {

    @Test
    public void sslTestVerifierLeavesTheHostCheckToThePlatformDefault() throws Exception {
        HttpsURLConnection connection =
                (HttpsURLConnection) new URL("https://push.example.com/").openConnection();
        c.c(connection);
        assertFalse(connection.getHostnameVerifier().verify("other.example.com", null));
    }
}
