/*
 * readText copies through copyTo$default with the default buffer and returns the collected text.
 * copyTo reads chunks until end of stream and returns the number of characters written.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/** Helpers that copy or read the whole text of a {@link Reader}. The reader is not closed at the end. */
public abstract class IoStreamsKt {
    public static final String readText(Reader reader) throws IOException {
        NullChecks.checkNotNull(reader, "<this>");
        StringWriter buffer = new StringWriter();
        IoStreamsKt.copyTo$default(reader, buffer, 0, 2, null);
        String string = buffer.toString();
        NullChecks.checkNotNullValue(string, "buffer.toString()");
        return string;
    }

    public static long copyTo$default(Reader reader, Writer writer, int n, int n2, Object object) throws IOException {
        // Bit 2 of the mask selects the default size of 8192 chars, so the 0 passed by readText is
        // replaced.
        if ((n2 & 2) != 0) {
            n = 8192;
        }
        return IoStreamsKt.copyTo(reader, writer, n);
    }

    public static final long copyTo(Reader reader, Writer out, int bufferSize) throws IOException {
        NullChecks.checkNotNull(reader, "<this>");
        NullChecks.checkNotNull(out, "out");
        long charsCopied = 0L;
        // A negative bufferSize makes this allocation throw; the loop ends only when read returns
        // -1.
        char[] buffer = new char[bufferSize];
        int chars = reader.read(buffer);
        while (chars >= 0) {
            out.write(buffer, 0, chars);
            charsCopied += (long)chars;
            chars = reader.read(buffer);
        }
        return charsCopied;
    }
}
