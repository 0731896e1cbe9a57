/*
 * Receives HTTP/2 events for streams, each identified by a stream id: incoming request headers,
 * response headers, data chunks read from a BufferedSource, and stream resets carrying an okhttp
 * ErrorCode.
 */
package unnamed;

import java.util.List;

import okhttp3.internal.http2.ErrorCode;

public interface FrameListener {
  boolean onRequest(int streamId, List requestHeaders);

  boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished);

  boolean onHeaders(int streamId, List responseHeaders, boolean inFinished);

  void onRstStream(int streamId, ErrorCode errorCode);

  /** Accepts every request and header block and discards incoming data. */
  FrameListener NONE = new FrameListener() {
    @Override public boolean onRequest(int streamId, List requestHeaders) {
      return true;
    }

    // Skips exactly byteCount bytes, so the data is consumed from the source rather than left in
    // it.
    @Override public boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished) {
      source.skip(byteCount);
      return true;
    }

    @Override public boolean onHeaders(int streamId, List responseHeaders, boolean inFinished) {
      return true;
    }

    @Override public void onRstStream(int streamId, ErrorCode errorCode) {
    }
  };
}
