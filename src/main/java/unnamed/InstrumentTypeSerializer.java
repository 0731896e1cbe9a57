/*
 * Converts InstrumentType objects to and from a tagged binary field format. writeFields emits five
 * fields in tag order 1 to 5, each behind a header of type code and tag. createObject returns an
 * empty InstrumentType that readField fills one tagged field at a time. finishObject only forwards
 * to populateDefault.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.InstrumentType;

public class InstrumentTypeSerializer extends BinaryObjectReader {
  /**
   * The class holds no state of its own, so this one shared object can serve every call.
   */
  public static final InstrumentTypeSerializer INSTANCE = new InstrumentTypeSerializer();

  @Override
  public void write(BusWriter binaryWriter, Object o) {
    // The cast throws ClassCastException if anything other than an InstrumentType is passed.
    InstrumentType po = (InstrumentType) o;
    writeFields(binaryWriter, po);
  }

  @Override
  public int sizeOf() {
    return 29;
  }

  @Override
  public void finishObject(Object o) {
    InstrumentType po = (InstrumentType) o;
    populateDefault(po);
  }

  @Override
  public void readField(BinaryBusReader binaryBusReader, Object o, byte actualTypeCode, int tag, int len)
      throws BusBufferException {
    InstrumentType po = (InstrumentType) o;
    readInstrumentField(binaryBusReader, po, actualTypeCode, tag, len);
  }



  /**
   * The body is empty, so a read object keeps exactly what readField set, and fields that never
   * arrived keep their InstrumentType defaults.
   */
  public void populateDefault(InstrumentType instrumentType) {

  }


  public void readInstrumentField(BinaryBusReader binaryBusReader, InstrumentType instrumentType, byte actualTypeCode, int tag, int len)
      throws BusBufferException {
    // Each case must read the same value type that writeFields writes under that tag, so changing
    // either side means changing both.
    switch (tag) {
      case 1:
        instrumentType.setId(binaryBusReader.readInt());
        break;
      case 2:
        instrumentType.setName(binaryBusReader.readString());
        break;
      case 3:
        instrumentType.setMaxInMarket(binaryBusReader.readDouble());
        break;
      case 4:
        instrumentType.setMaxFromMarket(binaryBusReader.readDouble());
        break;
      case 5:
        instrumentType.setMinStopDistance(binaryBusReader.readDouble());
        break;
      default:
        // An unknown tag is skipped by its type code instead of failing, which keeps the reader
        // aligned on the next field.
        skipField(binaryBusReader, actualTypeCode);
    }
  }

  @Override
  public InstrumentType createObject(int denseTypeCode) {
    // denseTypeCode is ignored, and each call returns a new instance.
    return new InstrumentType();
  }

  /**
   * Type code 5 marks the int, 8 the string and 6 each double. Tags 3, 4 and 5 carry the max in
   * market, the max from market and the min stop distance.
   */
  public void writeFields(BusWriter binaryWriter, InstrumentType instrumentType) {
    binaryWriter.writeFieldHeader((byte) 5, 1);
    binaryWriter.writeInt(instrumentType.getId());
    binaryWriter.writeFieldHeader((byte) 8, 2);
    binaryWriter.writeString(instrumentType.getName());
    binaryWriter.writeFieldHeader((byte) 6, 3);
    binaryWriter.writeDouble(instrumentType.getMaxInMarket());
    binaryWriter.writeFieldHeader((byte) 6, 4);
    binaryWriter.writeDouble(instrumentType.getMaxFromMarket());
    binaryWriter.writeFieldHeader((byte) 6, 5);
    binaryWriter.writeDouble(instrumentType.getMinStopDistance());
  }


}
