/*
 * Performs one HTTP GET or POST through an Apache DefaultHttpClient, as an IHttpRequest. The
 * constructor builds the URL from the authenticator's host and port, sets up proxy and timeouts,
 * and creates the method with default headers. Callers may add headers and then call send, which
 * stores the response and files its status code as success or error. The status, header, stream
 * and body getters all read that stored response, and close shuts down the client's connection
 * manager.
 */
package com.pridaria.messaging.http.apache;

import com.pridaria.messaging.http.HttpOrProxyAuthenticator;
import com.pridaria.messaging.http.IHttpRequest;
import com.pridaria.util.logging.Utils;
import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpRequest implements IHttpRequest {
    public static final String IMPLEMENTATION = "Apache";

    private DefaultHttpClient mHttpClient;
    private HttpRequestBase mHttpMethod;
    private HttpResponse mHttpResponse;
    private int mErrorStatus;
    private int mSuccessStatus;
    private final Log mLogger = Utils.getLog(this);


    public HttpRequest(String method, String url, String accepts, int flags,
                       HttpOrProxyAuthenticator authenticator,
                       int timeout) {
        this(method, url, accepts, flags, null, authenticator, timeout);
    }

    public HttpRequest(String method, String url, String accepts, int flags,
                       String verifierName, HttpOrProxyAuthenticator authenticator,
                       int timeout) {
        StringBuffer sbUrl = new StringBuffer("http");

        // 0x40: use SSL
        if ((flags & 0x40) != 0) {
            sbUrl.append('s');
        }

        sbUrl.append("://");
        sbUrl.append(authenticator.getHost());

        // A negative port leaves the port out, so the scheme's default port applies.
        if (authenticator.getPort() >= 0) {
            sbUrl.append(':').append(authenticator.getPort());
        }

        // The slash is added only when the path lacks one, so "/x" and "x" both give a single
        // slash.
        if (!url.startsWith("/")) {
            sbUrl.append('/');
        }

        sbUrl.append(url);
        mHttpClient = new DefaultHttpClient();
        // A proxy is configured only when a proxy host is given; it becomes the client's default
        // route for every request.
        if (authenticator.getProxyHost()!=null) {
            HttpHost proxy = new HttpHost(authenticator.getProxyHost(), authenticator.getProxyPort());
            mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        // A numeric JVM property overrides the timeout argument, and a missing or non-numeric one
        // falls back to it. The standard implementation's constructor sets this property when it
        // is unset, so once one has been built its timeout wins here.
        String connectTimeout = System.getProperty("sun.net.client.defaultReadTimeout");
        if(connectTimeout != null && isValidInt(connectTimeout)){
            mHttpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, Integer.parseInt(connectTimeout));
        }
        else{
            mHttpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
        }

        // The variable is reused for the connect timeout, and the same fallback to the timeout
        // argument applies.
        connectTimeout = System.getProperty("sun.net.client.defaultConnectTimeout");
        if(connectTimeout != null && isValidInt(connectTimeout)){
            mHttpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.parseInt(connectTimeout));
        }
        else{
            mHttpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
        }

        // The method object is created before any header is added, because addReqHeader writes to
        // it. Any method other than POST, in any letter case, becomes a GET.
        if ("POST".equals(method.toUpperCase())) {
            mHttpMethod = new HttpPost(sbUrl.toString());
        }else{
            mHttpMethod = new HttpGet(sbUrl.toString());
        }
        // Set HTTP headers.
        addReqHeader("Cache-Control", "no-cache");
        addReqHeader("Connection", "Keep-Alive");

        // Accept is sent only when the caller supplies a value.
        if (accepts != null) {
            addReqHeader("Accept", accepts);
        }
    }

    @Override
    public void send() throws IOException {
        // Sends with no body, so nothing is attached even for POST.
        send(null, 0, 0);
    }

    @Override
    public void send(byte[] body, int bodyOffset, int bodyLength)
            throws IOException {
        // Cleared first, so a failed execute does not leave a response from an earlier send
        // visible to the getters.
        mHttpResponse = null;
        // Only a POST carries a body, copied from the given range; offset 2 and length 5 send
        // bytes 2 to 6.
        if (body != null && mHttpMethod instanceof HttpPost) {
            ((HttpPost) mHttpMethod).setEntity(new ByteArrayEntity(
                    Arrays.copyOfRange(body, bodyOffset, bodyOffset + bodyLength)));
        }
        try {
            // IO failures are logged and then rethrown unchanged to the caller.
            mHttpResponse = FirebasePerfHttpClient.execute(mHttpClient, mHttpMethod);
        } catch (IOException e) {
            mLogger.error(e.getMessage(), e);
            throw e;
        }
        // Codes below 400 go to mSuccessStatus and the rest to mErrorStatus, so 204 counts as
        // success and 404 as an error. Each call writes only one of the two fields.
        if (mHttpResponse.getStatusLine().getStatusCode() < 400) {
            mSuccessStatus = mHttpResponse.getStatusLine().getStatusCode();
        } else {
            mErrorStatus = mHttpResponse.getStatusLine().getStatusCode();
        }
    }

    /**
     * Returns true only when Integer.parseInt accepts the whole string: "5000" passes, but " 5000"
     * and "5s" do not.
     */
    private boolean isValidInt(String str){
        try{
           Integer.parseInt(str);
        }catch(Exception ex){
            return false;
        }
        return true;
    }

    @Override
    public void addReqHeader(String header, String value) {
        // setHeader replaces any earlier value with the same name, so callers can override the
        // default Cache-Control or Connection headers.
        mHttpMethod.setHeader(header, value);
    }

    @Override
    public void close() {
        // Shuts down the connection manager owned by this client, releasing its connections.
        mHttpClient.getConnectionManager().shutdown();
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
        // Valid only after a successful send, since mHttpResponse is set there.
        return mHttpResponse.getEntity().getContent();
    }

    @Override
    public String getRespHeader(String header) {
        // Returns the first matching header's value, or null when the response has none.
        Header prop = mHttpResponse.getFirstHeader(header);
        return prop == null ? null : prop.getValue();
    }

    /**
     * This method returns the contents of the HTTP response in the form of a
     * byte array. This method buffers all incoming bytes. This method may block.
     * <p/>
     *
     * @return Byte buffer
     * @throws IOException in case of a problem reading the stream.
     */
    @Override
    public byte[] getResponseBody() throws IOException {
        InputStream in = getInputStream();

        if (in != null) {
            // Length stays 0 when Content-Length is absent or unparseable, since any exception
            // from parsing is swallowed.
            long length = 0;
            try {
                length = Long.parseLong(getRespHeader("Content-Length"));
            } catch (Exception e) {
            }
            // A body longer than Integer.MAX_VALUE cannot fit in one byte array, so it is rejected
            // before reading.
            if (length > Integer.MAX_VALUE) {
                throw new IOException("Content too large to be buffered: "
                        + length + " bytes");
            }
            // Presizes the buffer to the declared length, e.g. "1200" gives 1200; otherwise it
            // starts at 32768.
            ByteArrayOutputStream out = new ByteArrayOutputStream(
                    (length > 0) ? (int) length : 32768);
            byte[] bytes = new byte[32768];

            // Reads in 32768-byte chunks until read returns 0 or -1, reusing length as the chunk
            // count.
            while ((length = in.read(bytes)) > 0) {
                out.write(bytes, 0, (int) length);
            }
            out.close();
            return out.toByteArray();
        }
        // Returns null when the response entity supplies no content stream.
        return null;
    }

    @Override
    public int getSuccessStatus() {
        return mSuccessStatus;
    }

}
