/*
 * HTTP download connection that wraps a URLConnection opened by open and instrumented with
 * FirebasePerfUrlConnection. open sets the timeouts, a Range header from the request's start
 * offset, the User-Agent and any extra headers, then connects. The other accessors read from that
 * connection, so open must be called first. close does nothing, and clone returns a new instance
 * with no connection.
 */
package unnamed;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HttpConnection2 implements HttpResponse2 {
    public URLConnection connection;

    @Override
    public HttpResponse2 clone() {
        // The copy has no connection and must be opened before use.
        return new HttpConnection2();
    }

    @Override
    public void close() {
    }

    @Override
    public String getHeaderField(String str) {
        return this.connection.getHeaderField(str);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return this.connection.getInputStream();
    }

    /**
     * Returns null for connections that are not HTTP.
     */
    @Override
    public InputStream getErrorStream() {
        URLConnection uRLConnection = this.connection;
        if (uRLConnection instanceof HttpURLConnection) {
            return ((HttpURLConnection) uRLConnection).getErrorStream();
        }
        return null;
    }

    @Override
    public Map getHeaderFields() {
        return this.connection.getHeaderFields();
    }

    /**
     * Returns 0 for connections that are not HTTP.
     */
    @Override
    public int getResponseCode() throws IOException {
        URLConnection uRLConnection = this.connection;
        if (uRLConnection instanceof HttpURLConnection) {
            return ((HttpURLConnection) uRLConnection).getResponseCode();
        }
        return 0;
    }

    /**
     * Each value in a header's list is added separately, so repeated values stay as separate
     * entries. A null map or a null value list is skipped.
     */
    public final void applyRequestHeaders(DownloadRequest downloadRequest) {
        HashMap headers = downloadRequest.getHeaders();
        if (headers != null) {
            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                String str = (String) entry.getKey();
                List values = (List) entry.getValue();
                if (values != null) {
                    for (String value : (List<String>) values) {
                        this.connection.addRequestProperty(str, value);
                    }
                }
            }
        }
    }

    @Override
    public void open(DownloadRequest downloadRequest) throws IOException {
        this.connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(downloadRequest.getUrl()).openConnection());
        this.connection.setReadTimeout(downloadRequest.getReadTimeout());
        this.connection.setConnectTimeout(downloadRequest.getConnectTimeout());
        // Asks for bytes from the start offset to the end, for example offset 1024 gives
        // "bytes=1024-". Locale.ENGLISH keeps the digits ASCII.
        this.connection.addRequestProperty("Range", String.format(Locale.ENGLISH, "bytes=%d-", new Object[]{Long.valueOf(downloadRequest.getRangeStart())}));
        this.connection.addRequestProperty("User-Agent", downloadRequest.getUserAgent());
        applyRequestHeaders(downloadRequest);
        // All request properties must be added before connect, because URLConnection rejects them
        // once connected.
        this.connection.connect();
    }

    /**
     * Returns -1 when the Content-Length header is missing, since parseLong(null) throws
     * NumberFormatException, and also when the value is not a number.
     */
    @Override
    public long getContentLength() {
        try {
            return Long.parseLong(this.connection.getHeaderField("Content-Length"));
        } catch (NumberFormatException unused) {
            return -1;
        }
    }
}
