package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * The compressed sections of the streaming server's answers: one zlib stream for the whole connection, inflated as
 * the sections come. It takes one byte at a time from the stream under it, so that nothing after a section is read
 * ahead.
 */
public class InflatingInputStream extends InflaterInputStream {

    public InflatingInputStream(InputStream underlying) {
        super(underlying, new Inflater(), 1);
    }

    public InputStream getUnderlying() {
        return in;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            inf.end();
        }
    }
}
