/*
 * Performs one HTTP request through HttpURLConnection, as an IHttpRequest. The constructor writes
 * JVM-wide timeout and proxy system properties, looks up a trust verifier when the SSL flag is
 * set, builds the URL and opens an instrumented connection with default headers. send sets the
 * method and Content-Length, binds the verifier, writes any body and reads the status code into
 * success or error. The getters then read from the same connection, and close disconnects it.
 */
package com.pridaria.messaging.http.standard;

import com.pridaria.messaging.http.HttpOrProxyAuthenticator;
import com.pridaria.messaging.http.IHttpRequest;
import com.pridaria.messaging.http.ITrustVerifier;
import com.pridaria.messaging.http.TrustVerifierFactory;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;

public class HttpRequest implements IHttpRequest {
    private final static Log cLogger = Utils.getLog(HttpRequest.class);
    public static final String IMPLEMENTATION = "Standard";

    private HttpURLConnection mConnection;
    private int mErrorStatus;
    private String mMethod;
    private int mSuccessStatus;
    private ITrustVerifier mVerifier;
    private int mFlags;

    public HttpRequest(String method, String url, String accepts, int flags,
                       HttpOrProxyAuthenticator authenticator,
                       int timeout) throws IOException {
        this(method, url, accepts, flags, null, authenticator, timeout);
    }

    public HttpRequest(String method, String endpoint, String accepts, int flags,
                       String verifierName, HttpOrProxyAuthenticator authenticator,
                       int timeout) throws IOException {
        // The timeout is applied through JVM system properties before the connection is opened.
        // Values that are already set are kept, and every later connection in the JVM sees these
        // values.
        confirmSocketTimeout(String.valueOf(timeout));
        mFlags = flags;
        // The method is upper-cased once here; send uses it both as the request method and to
        // decide whether a Content-Length is sent.
        mMethod = method.toUpperCase();

        StringBuffer url = new StringBuffer("http");

        // 0x40: use SSL
        if ((flags & 0x40) != 0) {
            url.append('s');

            // Set up TrustVerifier
            TrustVerifierFactory verifierFactory = TrustVerifierFactory.getInstance(verifierName);
            if (verifierFactory != null) {
                mVerifier = verifierFactory.getVerifier();
            }

        }
        // This runs before "://" is appended, so url still holds only the scheme and the keys
        // become "http.proxyHost" or "https.proxyPort". These properties are JVM-wide and so
        // affect other connections too.
        if(authenticator.getProxyHost() != null){
            System.setProperty(url + ".proxyHost", authenticator.getProxyHost());
            System.setProperty(url + ".proxyPort", String.valueOf(authenticator.getProxyPort()));
        }

        url.append("://");
        url.append(authenticator.getHost());
        // A negative port is left out, so the scheme's default port applies.
        if (authenticator.getPort() >= 0) {
            url.append(':');
            url.append(authenticator.getPort());
        }

        // The slash is added only when the endpoint lacks one, so "/x" and "x" both give a single
        // slash.
        if (!endpoint.startsWith("/")) {
            url.append('/');
        }

        url.append(endpoint);

        // openConnection does not connect yet, so the request method, headers and doOutput can
        // still be set before send.
        mConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url.toString())
                .openConnection());

        // Set HTTP headers.
        mConnection.setRequestProperty("Cache-Control", "no-cache");
        mConnection.setRequestProperty("Connection", "Keep-Alive");

        // Accept is sent only when the caller supplies a value.
        if (accepts != null) {
            mConnection.setRequestProperty("Accept", accepts);
        }
    }

    @Override
    public void send() throws IOException {
        send(null, 0, 0);
    }

    @Override
    public void send(byte[] body, int bodyOffset, int bodyLength)
            throws IOException {
        // The method must be set before anything connects, so it comes first, ahead of
        // getOutputStream and getResponseCode.
        mConnection.setRequestMethod(mMethod);

        // Only POST sends a Content-Length and a body.
        boolean hasContentLength = "POST".equals(mMethod);

        // The body length is clamped to the bytes available after the offset. With a 10-byte body,
        // offset 4 and bodyLength 8 it becomes 6; offset 10, a null body or a non-POST method
        // gives 0.
        if (!hasContentLength || body == null || body.length - bodyOffset <= 0 || bodyLength <= 0) {
            bodyLength = 0;
        } else {
            if (body.length - bodyOffset < bodyLength) {
                bodyLength = body.length - bodyOffset;
            }
        }

        // A POST always sends Content-Length, even "0". doOutput is enabled only for a non-empty
        // body, and it must be set before getOutputStream is called.
        if (hasContentLength) {
            mConnection.setRequestProperty("Content-Length",
                    String.valueOf(bodyLength));
            if (bodyLength > 0) {
                mConnection.setDoOutput(true);
            }
        }

        // The verifier is bound before the connection is made. Any failure is only logged, and the
        // request goes on without it.
        if (mVerifier != null) {
            try {
                mVerifier.bindToConnection(mConnection);
                // 0x10: disable HTTPS hostname verification
                if ((mFlags & 0x10) != 0) {
                    mVerifier.disableHostnameVerification(mConnection);
                }
            } catch (Exception e) {
                cLogger.error(Util.getStackTraceAsString(e));
            }
        }

        // Getting the output stream opens the connection and sends the headers, followed by the
        // body bytes.
        if (bodyLength > 0) {
            mConnection.getOutputStream().write(body, bodyOffset, bodyLength);
        }

        int status;
        // Sends the request if it has not been sent yet, and blocks until the status line arrives.
        status = mConnection.getResponseCode();

        // HTTP_BAD_REQUEST is 400, so codes below it go to mSuccessStatus and the rest to
        // mErrorStatus. Each call writes only one of the two fields.
        if (status < HttpURLConnection.HTTP_BAD_REQUEST) {
            mSuccessStatus = status;
        } else {
            mErrorStatus = status;
        }

    }

    /**
     * Each of the four properties is set only when absent, so the first timeout stored wins for
     * the whole JVM and later instances with other timeouts leave it unchanged.
     */
    private void confirmSocketTimeout(String timeout){
        String property = System.getProperty("sun.net.client.defaultConnectTimeout");
        if(property == null){
            System.setProperty("sun.net.client.defaultConnectTimeout", timeout);
        }
        property = System.getProperty("weblogic.http.client.defaultConnectTimeout");
        if(property == null){
            System.setProperty("weblogic.http.client.defaultConnectTimeout", timeout);
        }
        property = System.getProperty("sun.net.client.defaultReadTimeout");
        if(property == null){
            System.setProperty("sun.net.client.defaultReadTimeout", timeout);
        }
        property = System.getProperty("weblogic.http.client.defaultReadTimeout");
        if(property == null){
            System.setProperty("weblogic.http.client.defaultReadTimeout", timeout);
        }
    }

    @Override
    public void addReqHeader(String header, String value) {
        // Effective only before send connects, because HttpURLConnection rejects request
        // properties after connecting.
        mConnection.setRequestProperty(header, value);
    }

    @Override
    public void close() {
        // Disconnects the connection so its resources are released.
        mConnection.disconnect();
    }

    @Override
    public int getErrorStatus() {
        return mErrorStatus;
    }

    @Override
    public String getImplementation() {
        return IMPLEMENTATION;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // For a status of 400 or above, HttpURLConnection throws IOException here rather than
        // returning a stream.
        return mConnection.getInputStream();
    }

    @Override
    public String getRespHeader(String header) {
        // Returns null when the response has no such header.
        return mConnection.getHeaderField(header);
    }

    /**
     * This method returns the contents of the HTTP connection in the form of a
     * byte array. This method buffers all incoming bytes and closes the
     * stream. This method may block.
     * <p/>
     *
     * @return Byte buffer
     * @throws IOException in case of a problem reading the stream.
     */
    @Override
    public byte[] getResponseBody() throws IOException {
        InputStream in = getInputStream();
        if (in != null) {
            try {
                long length = 0;
                try {
                    // Parses the connection's Content-Length request property; a missing or
                    // non-numeric value leaves length at 0.
                    length = Long.parseLong(mConnection.getRequestProperty("Content-Length"));
                } catch (NumberFormatException e) {
                }
                // A length above Integer.MAX_VALUE cannot fit in one byte array, so it is rejected
                // before reading.
                if (length > Integer.MAX_VALUE) {
                    throw new IOException("Content too large to be buffered: "
                            + length + " bytes");
                }
                // Presizes the buffer to the parsed length, e.g. "1200" gives 1200; otherwise it
                // starts at 32768.
                ByteArrayOutputStream out = new ByteArrayOutputStream(
                        (length > 0) ? (int) length : 32768);

                byte[] bytes = new byte[32768];
                // Reads in 32768-byte chunks until read returns 0 or -1, reusing length as the
                // chunk count.
                while ((length = in.read(bytes)) > 0) {
                    out.write(bytes, 0, (int) length);
                }
                out.close();
                return out.toByteArray();

            } catch (IOException ie) {
                // On a read failure the error stream is also closed, ignoring any failure there,
                // and the original exception is rethrown.
                try {
                    InputStream errorStream = this.mConnection.getErrorStream();
                    if (errorStream != null) {
                        errorStream.close();
                    }
                } catch (IOException ex) {
                }
                throw ie;
            } finally {
                // The input stream is closed whether the read succeeds or fails.
                in.close();
            }
        }
        // Returns null only when getInputStream gives no stream.
        return null;
    }

    @Override
    public int getSuccessStatus() {
        return mSuccessStatus;
    }

}
