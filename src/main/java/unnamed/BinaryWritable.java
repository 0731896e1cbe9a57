/*
 * Writes one T into a BusWriter; sizeOf takes no value argument.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public interface BinaryWritable<T> {

    public void write(BusWriter buffer, T value) throws BusBufferException;

    public int sizeOf();
}
