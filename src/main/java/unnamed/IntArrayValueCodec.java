/*
 * Reads and writes IntArrayValue objects for the binary bus. Field 1 carries the int array, and
 * any other field id is skipped. A single shared INSTANCE serves every call, and the codec keeps
 * no state of its own.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class IntArrayValueCodec extends BinaryObjectReader<IntArrayValue> {

    public static final IntArrayValueCodec INSTANCE = new IntArrayValueCodec();

    @Override
    public int sizeOf() {
        return 64;
    }

    @Override
    public void finishObject(IntArrayValue objectReset) {

    }

    @Override
    public void readField(final BinaryBusReader reader, IntArrayValue intArrayValue, final byte arrayLength, final int fieldId, final int size) throws BusBufferException {
        switch (fieldId) {
            case 1: {
                // The size given in the field header sets the array length, and the ints are read
                // in order.
                final int[] arr = new int[size];
                for (int i=0;i< size;i++){
                    arr[i] = reader.readInt();
                }
                intArrayValue.setValues(arr);
                break;
            }
            default:
                // Unknown fields are consumed, so the reader stays aligned for the next field.
                skipField(reader, arrayLength);
                break;
        }
    }

    @Override
    public IntArrayValue createObject(int typeCode) {
        return new IntArrayValue();
    }

    @Override
    public void write(final BusWriter writer,final IntArrayValue context) {
        // A null or empty array writes nothing, so reading the object back leaves its values
        // unset.
        if (context.getValues() != null && context.getValues().length > 0){
            writer.writeArrayHeader((byte) 5, 1, context.getValues().length);
            for(int i = 0;i < context.getValues().length;i++){
                writer.writeInt(context.getValues()[i]);
            }
        }
    }
}
