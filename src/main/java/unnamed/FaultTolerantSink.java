/*
 * Okio forwarding sink that turns the first IOException from its delegate into a single onIoError
 * call, made by a subclass, and then stops passing on any further write, flush or close. Because
 * flush and close catch the exception, they declare no IOException. After a failure the delegate
 * is never closed by this sink.
 */
package unnamed;

import java.io.IOException;

import okio.Buffer;

public abstract class FaultTolerantSink extends okio.ForwardingSink {
    public boolean failed; // Once we encounter a failure we stop propagating operations to the delegate Sink.

    public FaultTolerantSink(okio.Sink delegate) {
        super(delegate);
    }

    public abstract void onIoError(IOException e);
    
    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        if (failed) {
            // Consuming the bytes keeps the caller's buffer advancing as if the write had
            // succeeded; without it the source would keep the bytes.
            source.skip(byteCount);
            return;
        }
        try {
            super.write(source, byteCount);
        } catch (IOException e) {
            // The flag is set before the callback so that any write, flush or close made during
            // onIoError is already dropped.
            failed = true;
            onIoError(e);
        }
    }

    @Override
    public void flush() {
        if (failed) return;
        try {
            super.flush();
        } catch (IOException e) {
            failed = true;
            onIoError(e);
        }
    }

    @Override
    public void close() {
        if (failed) return;
        try {
            super.close();
        } catch (IOException e) {
            failed = true;
            onIoError(e);
        }
    }
}
