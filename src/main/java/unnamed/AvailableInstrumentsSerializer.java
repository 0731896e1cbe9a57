/*
 * Converts AvailableInstruments objects to and from a binary bus format, using field ids 1 to 4
 * for a version string, two object arrays and an up-to-date flag. writeFields emits the fields in
 * id order and hands each array element to the shared InstrumentSerializer or
 * InstrumentTypeSerializer. On read, createObject supplies a new object, readField fills it one
 * field at a time by id, and finishObject then passes it to the onRead hook.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.Instrument;
import cfh.trading.commons.model.InstrumentType;
import cfh.trading.instrument.bus.bto.AvailableInstruments;

public class AvailableInstrumentsSerializer extends BinaryObjectReader
{
    /**
     * Shared instance, the same way this class itself reuses the instrument serializers' INSTANCE
     * fields.
     */
    public static final AvailableInstrumentsSerializer INSTANCE = new AvailableInstrumentsSerializer();

    @Override
    public void write(BusWriter busWriter, Object object) throws BusBufferException
    {
        writeFields(busWriter, (AvailableInstruments)object);
    }

    @Override
    public int sizeOf()
    {
        return 31;
    }

    @Override
    public void finishObject(Object object)
    {
        onRead((cfh.trading.instrument.bus.bto.AvailableInstruments)object);
    }

    @Override
    public void readField(BinaryBusReader busReader, Object object, byte wireType, int id, int innerCount)
            throws BusBufferException
    {
        // Casts and delegates to the typed overload below, so any other object type fails here
        // with a ClassCastException.
        readField(busReader, (cfh.trading.instrument.bus.bto.AvailableInstruments)object, wireType, id, innerCount);
    }

    /**
     * Empty hook run after all fields are read; a subclass can override it to act on the finished
     * object.
     */
    public void onRead(cfh.trading.instrument.bus.bto.AvailableInstruments object)
    {
    }

    public void readField(BinaryBusReader busReader, AvailableInstruments object, byte wireType, int id,
                          int innerCount) throws BusBufferException
    {
        switch (id)
        {
        case 1:
        {
            object.setVersion(busReader.readString());
            break;
        }
        case 2:
        {
            // innerCount is the element count from the array header, so an array written with 3
            // instruments is rebuilt with exactly 3 slots, filled in order.
            Instrument[] array = new Instrument[innerCount];
            for (int i = 0; i < innerCount; i++)
            {
                array[i] = (Instrument) busReader.readObject(InstrumentSerializer.INSTANCE);
            }
            object.setInstruments(array);
            break;
        }
        case 3:
        {
            InstrumentType[] array = new InstrumentType[innerCount];
            for (int i = 0; i < innerCount; i++)
            {
                array[i] = (InstrumentType) busReader.readObject(InstrumentTypeSerializer.INSTANCE);
            }
            object.setInstrumentTypes(array);
            break;
        }
        case 4:
        {
            object.setUpToDate(busReader.readBoolean());
            break;
        }
        default:
        {
            // Ids other than 1 to 4 are skipped according to their wire type, so input carrying
            // extra fields can still be read.
            skipField(busReader, wireType);
        }
        }
    }

    @Override
    public AvailableInstruments createObject(int expectedFields)
    {
        return new AvailableInstruments();
    }

    public void writeFields(BusWriter busWriter, AvailableInstruments object) throws BusBufferException
    {
        busWriter.writeFieldHeader((byte)8, 1);
        busWriter.writeString(object.getVersion());
        // A null or empty array writes no header, so the reader never calls the setter and the
        // field keeps whatever value createObject's new object had.
        if (object.getInstruments() != null && object.getInstruments().length > 0)
        {
            busWriter.writeArrayHeader((byte)9, 2, object.getInstruments().length);
            for (int i = 0; i < object.getInstruments().length; i++)
            {
                busWriter.writeObject(object.getInstruments()[i], InstrumentSerializer.INSTANCE);
            }
        }
        if (object.getInstrumentTypes() != null && object.getInstrumentTypes().length > 0)
        {
            busWriter.writeArrayHeader((byte)9, 3, object.getInstrumentTypes().length);
            for (int i = 0; i < object.getInstrumentTypes().length; i++)
            {
                busWriter.writeObject(object.getInstrumentTypes()[i], InstrumentTypeSerializer.INSTANCE);
            }
        }
        // The flag is always written last, after any arrays.
        busWriter.writeFieldHeader((byte)0, 4);
        busWriter.writeBoolean(object.isUpToDate());
    }
}
