package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.io.ByteArrayOutputStream;

public interface BusWriter {

    /**
     * Only this method declares BusBufferException. writeByte throws no checked exception.
     */
    void writeTo(ByteArrayOutputStream out) throws BusBufferException;

    void writeByte(byte value);

}
