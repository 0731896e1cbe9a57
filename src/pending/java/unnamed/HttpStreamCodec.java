/*
 * Contract for one HTTP stream's exchange: writing the request and its body, flushing and
 * finishing the request, reading response headers and body, and cancelling; two methods declare
 * OkHttp HTTP/2 exceptions.
 */
package unnamed;

import java.net.ProtocolException;

import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;

public interface HttpStreamCodec {
    void flushRequest();

    BodySink createRequestBody(HttpRequest2 request, long contentLength);

    BodySource openResponseBody(Response2 response);

    void cancel();

    void writeRequest(HttpRequest2 request) throws ConnectionShutdownException;

    Response2.Builder readResponseHeaders(boolean expectContinue) throws ProtocolException, StreamResetException;

    void finishRequest();
}
