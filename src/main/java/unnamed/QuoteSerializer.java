/*
 * Serialises NetPositionEntry objects for the binary bus and reads them back field by field
 * through the one shared INSTANCE. Writing emits seven doubles as type 6 under ids 1 to 7, the
 * index as an int of type 5 under id 8, and, only when segments exist, a type 9 array under id 9
 * whose elements go through TrackPositionMessageSerializer. Reading maps each field id back to its
 * setter, and an id this class does not know is passed over by its type instead of failing.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.util.ArrayList;
import java.util.List;

public class QuoteSerializer extends BinaryObjectReader {
  public static final QuoteSerializer INSTANCE = new QuoteSerializer();

  @Override
  public NetPositionEntry createObject(int paramCount) {
    // paramCount is ignored; each object starts empty and readField fills it one field at a time.
    return new NetPositionEntry();
  }

  @Override
  public void finishObject(Object target) {
    resetTarget((NetPositionEntry)target);
  }

  @Override
  public void readField(BinaryBusReader reader, Object target, byte type, int fieldId, int count) throws BusBufferException {
    readFieldValue(reader, (NetPositionEntry)target, type, fieldId, count);
  }

  @Override
  public int sizeOf() {
    return 50;
  }

  @Override
  public void write(BusWriter writer, Object target) throws BusBufferException {
    writeValues(writer, (NetPositionEntry)target);
  }

  public void writeValues(BusWriter writer, NetPositionEntry snapshot) throws BusBufferException {
    // Ids and types here must match the cases in readFieldValue; changing one side alone makes a
    // reader set the wrong field or skip it.
    writer.writeFieldHeader((byte)6, 1);
    writer.writeDouble(snapshot.getHigh());
    writer.writeFieldHeader((byte)6, 2);
    writer.writeDouble(snapshot.getLow());
    writer.writeFieldHeader((byte)6, 3);
    writer.writeDouble(snapshot.getClose());
    writer.writeFieldHeader((byte)6, 4);
    writer.writeDouble(snapshot.getOpen());
    writer.writeFieldHeader((byte)6, 5);
    writer.writeDouble(snapshot.getVolume());
    writer.writeFieldHeader((byte)6, 6);
    writer.writeDouble(snapshot.getRange());
    writer.writeFieldHeader((byte)6, 7);
    writer.writeDouble(snapshot.getMean());
    writer.writeFieldHeader((byte)5, 8);
    writer.writeInt(snapshot.getIndex());
    TrackPositionMessage[] segments = snapshot.getSegments();
    // With null or empty segments no field 9 is written, so a reader leaves segments unset rather
    // than holding an empty array.
    if (segments != null && segments.length > 0) {
      writer.writeArrayHeader((byte)9, 9, snapshot.getSegments().length);

      for(int i = 0; i < snapshot.getSegments().length; ++i) {
        writer.writeObject(snapshot.getSegments()[i], TrackPositionMessageSerializer.INSTANCE);
      }
    }
  }

  public void resetTarget(NetPositionEntry target) {}

  public void readFieldValue(BinaryBusReader reader, NetPositionEntry target, byte type, int fieldId, int count)
          throws BusBufferException {
    switch (fieldId) {
      case 1:
        target.setHigh(reader.readDouble());
        break;
      case 2:
        target.setLow(reader.readDouble());
        break;
      case 3:
        target.setClose(reader.readDouble());
        break;
      case 4:
        target.setOpen(reader.readDouble());
        break;
      case 5:
        target.setVolume(reader.readDouble());
        break;
      case 6:
        target.setRange(reader.readDouble());
        break;
      case 7:
        target.setMean(reader.readDouble());
        break;
      case 8:
        target.setIndex(reader.readInt());
        break;
      case 9:
        List<TrackPositionMessage> segments = new ArrayList<TrackPositionMessage>();
        // count is the element count from the array header; for count 3, three objects are read in
        // order and stored as a three-element array.
        for (int j = 0; j < count; j++) {
          segments.add((TrackPositionMessage) reader.readObject(TrackPositionMessageSerializer.INSTANCE));
        }
        target.setSegments(segments.toArray(new TrackPositionMessage[segments.size()]));
        break;
      default:
        // Skipping by the type byte keeps the fields that follow aligned.
        skipField(reader, type);
    }
  }
}
