/*
 * Reads one value from a BinaryBusReader, given the type code read next.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public interface BusValueReader {
    Object readValue(BinaryBusReader reader, int nextType) throws BusBufferException;
}
