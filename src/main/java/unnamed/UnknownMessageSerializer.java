/*
 * Reads messages of an unrecognised type by consuming and discarding each field through skipField.
 * createObject returns one shared sentinel object for every type id. Writing such a message
 * throws, and sizeOf reports -1.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class UnknownMessageSerializer extends BinaryObjectReader {
    public static final UnknownMessageSerializer INSTANCE = new UnknownMessageSerializer();
    public static Object unknownMessage = "Unknown message type";

    @Override
    public void finishObject(Object obj) {
    }

    @Override
    public int sizeOf() {
        return -1;
    }

    @Override
    public void write(BusWriter binaryWriter, Object obj) {
        throw new RuntimeException("Cannot write unkown type message");
    }

    @Override
    public Object createObject(int i) {
        return unknownMessage;
    }

    @Override
    public void readField(BinaryBusReader binaryBusReader, Object obj, byte b, int i, int i2) throws BusBufferException {
        skipField(binaryBusReader, b);
    }
}
