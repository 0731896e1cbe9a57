/*
 * Reads lines from a push connection through a buffered reader whose buffer size the caller
 * chooses, and turns every read failure into a PushConnException.
 */
package unnamed;

import com.soldanor.ls_client.PushConnException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class PushStreamReader {
    public final BufferedReader in;

    public PushStreamReader(InputStream inputStream, int i) {
        // InputStreamReader without a charset decodes with the platform default.
        this.in = new BufferedReader(new InputStreamReader(inputStream), i);
    }

    public PushStreamReader(Reader reader, int i) {
        this.in = new BufferedReader(reader, i);
    }

    public void close() throws IOException {
        this.in.close();
    }

    /**
     * Returns null at end of stream. A NumberFormatException gets its own message when the VM name
     * is Dalvik. If reading that property is denied, the name stays null and the general message
     * is used.
     */
    public String readLine() throws PushConnException {
        try {
            return this.in.readLine();
        } catch (IOException e) {
            throw new PushConnException(e);
        } catch (NumberFormatException e) {
            String str = null;
            try {
                str = System.getProperty("java.vm.name");
            } catch (SecurityException securityException) {
            }
            if (str != null && str.equals("Dalvik")) {
                throw new PushConnException("Connection end (NFE, Dalvik bug?)");
            } else {
                throw new PushConnException("Unexpected error while reading", e);
            }
        } catch (Throwable throwable) {
            throw new PushConnException("Unexpected error while reading", throwable);
        }
    }
}
