/*
 * Reads data values from a buffered stream, and can switch its source to an inflating view of that
 * stream and back again.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExtendedDataInputStream extends DataInputStream {
    public char[] charBuffer;
    public InflatingInputStream wrapper;

    public ExtendedDataInputStream(InputStream inputStream) {
        super(new BufferedInputStream(inputStream));
        this.charBuffer = null;
        this.wrapper = null;
    }

    public String readString() throws IOException {
        return readUTF();
    }

    /**
     * Creates the inflating wrapper on the first call, reuses it on later calls, and routes reads
     * through it.
     */
    public final void wrapInput() {
        if (this.wrapper == null) {
            this.wrapper = new InflatingInputStream(this.in);
        }
        this.in = this.wrapper;
    }

    /**
     * Restores the wrapper's underlying stream. Before any wrapInput call it leaves the source
     * unchanged.
     */
    public final void unwrapInput() {
        InflatingInputStream inflatingInputStream = this.wrapper;
        if (inflatingInputStream != null) {
            this.in = inflatingInputStream.getUnderlying();
        }
    }
}
