package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

/**
 * Codec for type id 102. Every override casts the record to MarginControl, so any other record
 * type fails with ClassCastException. The handleEntry methods delegate to RiskControlCodec
 * unchanged and are the points to override.
 */
public class ElementSerializer extends RiskControlCodec {
    public static final ElementSerializer INSTANCE3 = new ElementSerializer();

    @Override
    public int sizeOf() {
        return 102;
    }

    @Override
    public void handleMessage(BaseValueRecord baseValueRecord) {
        handleEntry((MarginControl) baseValueRecord);
    }

    @Override
    public void readField(BinaryBusReader binaryBusReader, BaseValueRecord baseValueRecord, byte b, int i, int i2) throws BusBufferException {
        handleEntryRead(binaryBusReader, (MarginControl) baseValueRecord, b, i, i2);
    }

    @Override
    public void writeFields(BusWriter binaryWriter, BaseValueRecord baseValueRecord) {
        handleEntryWrite(binaryWriter, (MarginControl) baseValueRecord);
    }

    public void handleEntry(MarginControl elementRecord) {
        super.handleMessage(elementRecord);
    }

    public void handleEntryRead(BinaryBusReader binaryBusReader, MarginControl elementRecord, byte b, int i, int i2) throws BusBufferException {
        super.readField(binaryBusReader, elementRecord, b, i, i2);
    }

    @Override
    public MarginControl createObject(int i) {
        // The argument is ignored; a fresh record is returned every time.
        return new MarginControl();
    }

    public void handleEntryWrite(BusWriter binaryWriter, MarginControl elementRecord) {
        super.writeFields(binaryWriter, elementRecord);
    }
}
