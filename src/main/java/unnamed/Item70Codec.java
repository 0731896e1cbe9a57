/*
 * Binary bus codec for Item70 through a shared INSTANCE. writeFields emits field 1 as an int and
 * field 2 as an array of Item69 objects encoded by Item69Codec. readFields rebuilds them by field
 * type, and createObject ignores the size it is given.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class Item70Codec extends BinaryObjectReader {

	public static final Item70Codec INSTANCE = new Item70Codec();

	@Override
	public void write(BusWriter writer, Object baseObject) throws BusBufferException {
		writeFields(writer, (Item70) baseObject);
	}

	@Override
	public int sizeOf() {
		return 70;
	}

	@Override
	public void finishObject(Object baseObject) {
		clearValue((Item70) baseObject);
	}

	@Override
	public void readField(BinaryBusReader reader, Object baseObject, byte tag, int fieldType, int arrayLength) throws BusBufferException {
		readFields(reader, (Item70) baseObject, tag, fieldType, arrayLength);
	}

	public void clearValue(Item70 object) { }

	/**
	 * Dispatches on fieldType rather than tag. Type 1 sets the value and type 2 reads length
	 * Item69 objects, so a length of 0 yields an empty array. Any other type goes to skipField
	 * with the tag.
	 */
	public void readFields(BinaryBusReader reader, Item70 object, byte tag, int fieldType, int length) throws BusBufferException {
		switch (fieldType) {
		case 1:
				object.setValue(reader.readInt());
			break;
		case 2:
				Item69[] items = new Item69[length];
				for (int i = 0; i < length; ++i) {
                	items[i] = (Item69) reader.readObject(Item69Codec.INSTANCE);
				}
				object.setItems(items);
			break;
		default:
			skipField(reader, tag);
			break;
		}
	}

	@Override
	public Item70 createObject(int size) {
		return new Item70();
	}

	public void writeFields(BusWriter writer, Item70 object) throws BusBufferException
	{
		// The value field is always written. The items array is written only when non-null and
		// non-empty, so a reader leaves items unset in both of those cases.
		writer.writeFieldHeader((byte) 5, 1);
		writer.writeInt(object.getValue());
		if (object.getItems() != null && object.getItems().length > 0) {
			Item69[] items = object.getItems();
			writer.writeArrayHeader((byte) 9, 2, items.length);
			for (int i = 0; i < items.length; ++i) {
				writer.writeObject(items[i], Item69Codec.INSTANCE);
			}
		}
	}
}
