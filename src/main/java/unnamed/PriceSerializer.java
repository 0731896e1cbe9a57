/*
 * Reads and writes a BalanceResponse in the binary bus format as two tagged doubles: amount with
 * field id 1 and security deposit with id 2. readFields dispatches on the field id and skips any
 * other id, so extra fields are passed over rather than failing the read. writeFields writes a
 * header of type 6 before each double. One shared INSTANCE is exposed.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class PriceSerializer extends BinaryObjectReader {

	public static final PriceSerializer INSTANCE = new PriceSerializer();

	@Override
	public int sizeOf() {
		return 38;
	}

	@Override
	public BalanceResponse createObject(int length)  {
		return new BalanceResponse();
	}

	@Override
	public void finishObject(Object target)  {
		BalanceResponse o = (BalanceResponse)target;
		// resetFields is empty, so finishing leaves the object exactly as the fields were read.
		resetFields(o);
	}

	@Override
	public void readField(BinaryBusReader reader, Object _target, byte type, int tid, int length) throws BusBufferException  {
		BalanceResponse target = (BalanceResponse)_target;
		readFields(reader, target, type, tid, length);
	}

	@Override
	public void write(BusWriter writer, Object _obj)  {
		BalanceResponse obj = (BalanceResponse)_obj;
		writeFields(writer, obj);
	}

	public void resetFields(BalanceResponse o) {
	}

	public void readFields(BinaryBusReader reader, BalanceResponse target, byte type, int tid, int length) throws BusBufferException {
		switch (tid) {
			case 1: {
				target.setAmount(reader.readDouble());
				break;
			}
			case 2: {
				target.setSecurityDeposit(reader.readDouble());
				break;
			}
			default: {
				// Unknown ids are skipped by their type so the reader stays aligned for the next
				// field.
				skipField(reader, type);
				break;
			}
		}
	}

	public void writeFields(BusWriter writer, BalanceResponse obj)  {
		writer.writeFieldHeader((byte)6, 1);
		writer.writeDouble(obj.getAmount());
		writer.writeFieldHeader((byte)6, 2);
		writer.writeDouble(obj.getSecurityDeposit());
	}
}
