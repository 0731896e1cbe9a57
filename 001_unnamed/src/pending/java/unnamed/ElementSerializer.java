package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

/**
 * Codec for type id 102. Every override casts the record to ElementRecord, so any other record
 * type fails with ClassCastException. The handleEntry methods delegate to RiskControlCodec
 * unchanged and are the points to override.
 */
public class ElementSerializer extends RiskControlCodec {
    public static final ElementSerializer INSTANCE3 = new ElementSerializer();

    @Override
    public int getTypeId() {
        return 102;
    }

    @Override
    public void handleMessage(BaseValueRecord baseValueRecord) {
        handleEntry((ElementRecord) baseValueRecord);
    }

    @Override
    public void readField(BinaryBusReader binaryBusReader, BaseValueRecord baseValueRecord, byte b, int i, int i2) throws BusBufferException {
        handleEntryRead(binaryBusReader, (ElementRecord) baseValueRecord, b, i, i2);
    }

    @Override
    public void writeFields(BinaryWriter binaryWriter, BaseValueRecord baseValueRecord) {
        handleEntryWrite(binaryWriter, (ElementRecord) baseValueRecord);
    }

    public void handleEntry(ElementRecord elementRecord) {
        super.handleMessage(elementRecord);
    }

    public void handleEntryRead(BinaryBusReader binaryBusReader, ElementRecord elementRecord, byte b, int i, int i2) throws BusBufferException {
        super.readField(binaryBusReader, elementRecord, b, i, i2);
    }

    @Override
    public ElementRecord createObject(int i) {
        // The argument is ignored; a fresh record is returned every time.
        return new ElementRecord();
    }

    public void handleEntryWrite(BinaryWriter binaryWriter, ElementRecord elementRecord) {
        super.writeFields(binaryWriter, elementRecord);
    }
}
