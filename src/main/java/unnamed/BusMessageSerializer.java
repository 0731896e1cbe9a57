/*
 * Handles DefaultSettings messages by narrowing each generic BaseValueRecord callback to
 * DefaultSettings and delegating to the RiskControlCodec behaviour, adding only its own object
 * factory and a fixed size.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class BusMessageSerializer extends RiskControlCodec {

    /**
     * Shared instance; the class keeps no state of its own.
     */
    public static final BusMessageSerializer INSTANCE2 = new BusMessageSerializer();

    @Override
    public void writeFields(BusWriter writer, BaseValueRecord message) {
        // The cast throws ClassCastException when a record of another type is passed; readField
        // and handleMessage cast the same way.
        describeBody(writer, (DefaultSettings) message);
    }

    public void describeBody(BusWriter writer, DefaultSettings message) {
        super.writeFields(writer, message);
    }

    @Override
    public void readField(BinaryBusReader reader, BaseValueRecord cur, byte number, int itemCount, int pos) throws BusBufferException {
        decodeBody(reader, (DefaultSettings) cur, number, itemCount, pos);
    }

    public void decodeBody(BinaryBusReader reader, DefaultSettings cur, byte number, int itemCount, int pos) throws BusBufferException {
        super.readField(reader, cur, number, itemCount, pos);
    }

    @Override
    public void handleMessage(BaseValueRecord message) {
        encodeBody((DefaultSettings) message);
    }

    public void encodeBody(DefaultSettings message) {
        super.handleMessage(message);
    }

    @Override
    public DefaultSettings createObject(int fieldsCount) {
        // fieldsCount is ignored; each call returns a fresh, empty DefaultSettings.
        return new DefaultSettings();
    }

    @Override
    public int sizeOf() {
        // Returns the fixed value 100 whatever the message holds.
        return 100;
    }
}
