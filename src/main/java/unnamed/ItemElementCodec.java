/*
 * Maps one AccountInfo to and from the binary bus format. createObject supplies a blank object,
 * and readField fills it one field at a time as the reader meets them. finishObject adds nothing
 * after reading. write always emits the id, but emits the name only when one is set.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

/**
 * Binary codec of one account of an ItemArray: field 1 the account id, field 2 its name. Unknown
 * fields are skipped.
 */
public class ItemElementCodec extends BinaryObjectReader<AccountInfo> {
    public static final ItemElementCodec INSTANCE = new ItemElementCodec();

    @Override
    public int sizeOf() {
        return 32;
    }

    @Override
    public AccountInfo createObject(int count) {
        return new AccountInfo();
    }

    @Override
    public void finishObject(AccountInfo value) {
    }

    @Override
    public void readField(BinaryBusReader reader, AccountInfo value, byte type, int field, int count) throws BusBufferException {
        switch (field) {
            case 1: value.setAccountId(reader.readInt()); break;
            case 2: value.setAccountName(reader.readString()); break;
            default: skipField(reader, type);
        }
    }

    @Override
    public void write(BusWriter writer, AccountInfo value) {
        writer.writeFieldHeader((byte) 5, 1);
        writer.writeInt(value.getAccountId());
        // When the name is null, no field 2 header is written, so an object decoded from this
        // output keeps its name null.
        if (value.getAccountName() != null) {
            writer.writeFieldHeader((byte) 8, 2);
            writer.writeString(value.getAccountName());
        }
    }
}
