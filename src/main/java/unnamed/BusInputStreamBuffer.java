/*
 * Reports whether bus input remains by asking the wrapped stream for available bytes, and rethrows
 * I/O failures as BusBufferException.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.io.IOException;

public class BusInputStreamBuffer extends StreamReader {
    @Override
    public boolean hasNext() throws BusBufferException {
        try {
            // available() counts only bytes readable without blocking, so false can also mean the
            // data has not arrived yet.
            return this.input.available() > 0;
        } catch (IOException e) {
            throw new BusBufferException(e);
        }
    }
}
