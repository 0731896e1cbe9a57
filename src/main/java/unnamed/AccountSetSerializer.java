/*
 * Converts an IntValueBox to and from the binary bus format as one int field with id 1. On write,
 * writeAccount emits only that field. On read, createObject supplies an empty box and readField
 * fills it. finishObject then calls validate, which rejects a negative value.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class AccountSetSerializer  extends BinaryObjectReader {

    public static final AccountSetSerializer INSTANCE = new AccountSetSerializer();

    @Override
    public void write(BusWriter writer, Object object) {
        writeAccount(writer, (IntValueBox) object);
    }

    @Override
    public IntValueBox createObject(int type) {
        return new IntValueBox();
    }

    @Override
    public int sizeOf() {
        return 25;
    }

    @Override
    public void finishObject(Object object) throws BusBufferException {
        validate((IntValueBox) object);
    }

    @Override
    public void readField(BinaryBusReader reader, Object object, byte type, int field, int remaining) throws BusBufferException {
        readAccountField(reader, (IntValueBox) object, type, field, remaining);
    }

	public void validate(IntValueBox object) throws BusBufferException {
		// Only negative values are rejected, so zero passes validation.
		if (object.getValue() < 0)
			throw new BusBufferException("Error in parsing the set account request message. Account id cannot be null.");
	}

	public void readAccountField(BinaryBusReader in, IntValueBox object, byte type, int field, int remaining) throws BusBufferException {

        // Unknown field ids are skipped according to their type so the reader stays aligned on the
        // following fields.
        if (field != 1) {
            skipField(in,type);
        } else {
            // A repeated field 1 overwrites the value read earlier.
            object.setValue(in.readInt());
        }
	}

    public void writeAccount(BusWriter writer, IntValueBox object) {
        // Type byte 5 is also the header type MarginRequirementProfileSerializer uses for its int
        // fields.
        writer.writeFieldHeader((byte) 5,1);
        writer.writeInt(object.getValue());
    }
}
