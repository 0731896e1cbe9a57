/*
 * Handles one record type on the binary bus: RiskControlCodec reads and writes every field but 5,
 * and this class adds field 5 after them.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

/**
 * Codec for DailyMaxLossControl: the fields of RiskControlCodec, then field 5, the end-of-day
 * equity (double), written only when set.
 */
public class DailyMaxLossSerializer extends RiskControlCodec {

    public static final DailyMaxLossSerializer INSTANCE = new DailyMaxLossSerializer();

    @Override
    public int sizeOf() {
        return 101;
    }

    @Override
    public DailyMaxLossControl createObject(int fieldsCount) {
        return new DailyMaxLossControl();
    }

    @Override
    public void readField(BinaryBusReader reader, BaseValueRecord record, byte type, int field, int count) throws BusBufferException {
        // Reads pick fields by number, not by their order, and the type byte is not checked here:
        // field 5 is always read as a double.
        if (field == 5) {
            ((DailyMaxLossControl) record).setEodEquity(reader.readDouble());
        } else {
            super.readField(reader, record, type, field, count);
        }
    }

    @Override
    public void writeFields(BusWriter writer, BaseValueRecord record) {
        // Base fields are written first.
        super.writeFields(writer, record);
        Double eodEquity = ((DailyMaxLossControl) record).getEodEquity();
        // Null skips both the header and the value.
        if (eodEquity != null) {
            writer.writeFieldHeader((byte) 6, 5);
            writer.writeDouble(eodEquity);
        }
    }
}
