/*
 * Formats an HTTP/1.1 request line from the method and URL; the URL form depends on whether the
 * request goes through a plain HTTP proxy.
 */
package unnamed;

import java.net.Proxy;

/**
 * Builds request lines.
 */
public abstract class RequestLineBuilder {

    public static String buildRequestLine(HttpRequest2 request, Proxy.Type proxyType) {
        final StringBuilder requestLine = new StringBuilder();
        requestLine.append(request.method()).append(' ');
        if (isHttpProxyRequest(request, proxyType)) {
            requestLine.append(request.url());
        } else {
            requestLine.append(getRequestPath(request.url()));
        }
        requestLine.append(" HTTP/1.1");
        return requestLine.toString();
    }

    public static boolean isHttpProxyRequest(HttpRequest2 request, Proxy.Type proxyType) {
        // HTTPS requests never count, even with an HTTP proxy.
        return !request.isHttps() && proxyType == Proxy.Type.HTTP;
    }

    public static String getRequestPath(RequestUrl url) {
        final String path = url.path();
        final String query = url.query();
        // With no query the path is returned alone, with no trailing "?".
        if (query != null) {
            return path + "?" + query;
        } else {
            return path;
        }
    }
}
