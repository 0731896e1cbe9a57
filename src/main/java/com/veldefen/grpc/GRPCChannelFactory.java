/*
 * Contract for gRPC channel factories. Certificates are supplied through loadCertificates, which
 * FxddMT4TraderTradingAPI calls before handing the factory on. createChannel opens a channel to a
 * host and port.
 */
package com.veldefen.grpc;

import io.grpc.ManagedChannel;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public interface GRPCChannelFactory {

    void loadCertificates(InputStream certificate) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException;

    ManagedChannel createChannel(String endpoint, int port);

}
