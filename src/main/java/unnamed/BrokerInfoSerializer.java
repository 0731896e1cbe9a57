package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

/**
 * Reads and writes BrokerInfo, the broker block of an authentication result: field 1 is the
 * broker name. Other fields are skipped by their type.
 */
public class BrokerInfoSerializer extends BinaryObjectReader<BrokerInfo> {
    public static final BrokerInfoSerializer INSTANCE = new BrokerInfoSerializer();

    @Override
    public void write(BusWriter writer, BrokerInfo value) {
        if (value.getBrokerName() != null) {
            writer.writeFieldHeader((byte) 8, 1);
            writer.writeString(value.getBrokerName());
        }
    }

    @Override
    public int sizeOf() {
        return 97;
    }

    @Override
    public BrokerInfo createObject(int count) {
        return new BrokerInfo();
    }

    @Override
    public void readField(BinaryBusReader reader, BrokerInfo value, byte type, int field, int count) throws BusBufferException {
        if (field == 1) {
            value.setBrokerName(reader.readString());
        } else {
            skipField(reader, type);
        }
    }

    @Override
    public void finishObject(BrokerInfo value) {
    }
}
