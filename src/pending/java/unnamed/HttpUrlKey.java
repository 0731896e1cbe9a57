/*
 * Identifies an HTTP resource by its URL, given either as a string or as a URL object, together
 * with a header source. Each constructor sets exactly one of stringUrl and url. Equality and
 * hashing combine the URL text with the headers. The UTF-8 bytes of the URL text feed a message
 * digest. The escaped text, the parsed URL, the key bytes and the hash are computed on first use
 * and cached in fields.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

public class HttpUrlKey implements DigestableKey {
    /**
     * Volatile, so bytes computed by one thread are visible to others; concurrent first calls may
     * each build the array, but they produce equal contents.
     */
    public volatile byte[] cacheKeyBytes;
    /**
     * Zero means "not yet computed", so a key whose real hash is zero recomputes it on every call.
     */
    public int hash;
    public final URL url;
    public final String stringUrl;
    public final HeaderSource headers;

    public HttpUrlKey(String stringUrl) {
        this(stringUrl, HeaderSource.DEFAULT);
    }

    public HttpUrlKey(URL url) {
        this(url, HeaderSource.DEFAULT);
    }

    public HttpUrlKey(String stringUrl, HeaderSource headers) {
        this.url = null;
        this.stringUrl = Preconditions2.checkNotEmpty(stringUrl);
        this.headers = (HeaderSource)Preconditions2.checkNotNull(headers);
    }

    public HttpUrlKey(URL url, HeaderSource headers) {
        this.url = (URL)Preconditions2.checkNotNull(url);
        this.stringUrl = null;
        this.headers = (HeaderSource)Preconditions2.checkNotNull(headers);
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        digest.update(this.getCacheKeyBytes());
    }

    public String getUrlString() {
        // Prefers the string form and falls back to URL.toString for keys built from a URL.
        return this.stringUrl != null ? this.stringUrl : ((URL)Preconditions2.checkNotNull(this.url)).toString();
    }

    public final byte[] getCacheKeyBytes() {
        if (this.cacheKeyBytes == null) {
            this.cacheKeyBytes = this.getUrlString().getBytes(UTF_8_CHARSET);
        }

        return this.cacheKeyBytes;
    }

    public Map getHeaders() {
        return this.headers.getHeaders();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof HttpUrlKey) {
            HttpUrlKey otherKey = (HttpUrlKey)other;
            return this.getUrlString().equals(otherKey.getUrlString()) && this.headers.equals(otherKey.headers);
        } else {
            return false;
        }
    }

    public String encodedUrl;
    public final String getEscapedUrl() {
        // The escaped form is cached after the first call. Uri.encode leaves the listed
        // characters, including '%', untouched, so already-encoded sequences survive, while other
        // characters are escaped; for example "a b" becomes "a%20b".
        if (TextUtils.isEmpty(this.encodedUrl)) {
            String stringUrl = this.stringUrl;
            if (TextUtils.isEmpty(stringUrl)) {
                stringUrl = ((URL) Preconditions2.checkNotNull(this.url)).toString();
            }
            encodedUrl = Uri.encode(stringUrl, "@#&=*+-_.,:!?()/~'%;$");
        }
        return encodedUrl;
    }

    public URL parsedUrl;
    public final URL parseUrl() throws MalformedURLException {
        if (parsedUrl == null) {
            // Parses the escaped text, so a string with spaces can still yield a URL; malformed
            // text throws MalformedURLException and leaves the cache null so the next call
            // retries.
            parsedUrl = new URL(getEscapedUrl());
        }

        return parsedUrl;
    }

    public URL toUrl() throws MalformedURLException {
        return this.parseUrl();
    }

    @Override
    public int hashCode() {
        // hash = 31 * urlTextHash + headersHash, built from the same two parts equals compares, so
        // equal keys hash alike.
        if (this.hash == 0) {
            int result = this.getUrlString().hashCode();
            result = 31 * result + this.headers.hashCode();
            this.hash = result;
        }
        return hash;
    }

    @Override
    public String toString() {
        return this.getUrlString();
    }
}
