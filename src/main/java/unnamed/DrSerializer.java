/*
 * Reads and writes DrRecord objects as numbered, typed binary fields on the bus. writeFields emits
 * each field as a header (type byte, field number) followed by its value. readRecordField maps
 * incoming field numbers back onto the record and skips numbers it does not recognise.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class DrSerializer
    extends BinaryObjectReader
{
   /**
    * A shared instance is enough because the serializer keeps no fields of its own.
    */
   public static final DrSerializer INSTANCE = new DrSerializer();

   @Override
   public void write(BusWriter writer, Object object)
   {
      writeFields(writer, (DrRecord) object);
   }

   @Override
   public int sizeOf()
   {
      return 56;
   }

   @Override
   public void finishObject(Object object)
   {
      // resetFields has an empty body, so finishing an object leaves it unchanged.
      resetFields((DrRecord) object);
   }

   @Override
   public void readField(BinaryBusReader reader, Object object,
            byte fieldType, int fieldNumber, int version) throws BusBufferException
   {
      readRecordField(reader, (DrRecord) object, fieldType, fieldNumber, version);
   }

   public void resetFields(DrRecord object)
   {
   }

   public void readRecordField(BinaryBusReader reader, DrRecord object,
            byte fieldType, int fieldNumber, int version) throws BusBufferException
   {
      // Dispatch uses only the field number, so fields may arrive in any order; version is never
      // consulted here.
      switch(fieldNumber)
      {
      case 1:
         object.volume = reader.readInt();
         break;
      case 2:
         object.price = reader.readInt();
         break;
      case 3:
         object.time = reader.readLong();
         break;
      case 4:
         object.minuteQuantity = reader.readInt();
         break;
      case 5:
         object.quantity = reader.readInt();
         break;
      case 6:
         object.minutePrice = reader.readInt();
         break;
      case 7:
         object.timezone = reader.readInt();
         break;
      case 8:
         object.symbol = reader.readString();
         break;
      default:
         // fieldType tells skipField how far to step over the value of an unrecognised field
         // number.
         skipField(reader, fieldType);
         break;
      }
   }

   @Override
   public DrRecord createObject(int version)
   {
      return new DrRecord();
   }

   public void writeFields(BusWriter writer, DrRecord object)
   {
      writer.writeFieldHeader((byte) 5, 1);
      writer.writeInt(
               object.getVolume());

      writer.writeFieldHeader((byte) 5, 2);
      writer.writeInt(
               object.getPrice());

      writer.writeFieldHeader((byte) 7, 3);
      writer.writeLong(
               object.getTime());

      // optional fields are only written when set
      if (object.getMinuteQuantity() > 0)
      {
         // A zero or negative minute quantity is not written, so a reader leaves that field as a
         // new DrRecord starts it; field 6 below behaves the same way.
         writer.writeFieldHeader((byte) 5, 4);
         writer.writeInt(
               object.getMinuteQuantity());
      }

      if (object.getMinutePrice() > 0)
      {
         writer.writeFieldHeader((byte) 5, 6);
         writer.writeInt(
               object.getMinutePrice());
      }

      // Field 5 is written after field 6; this order is harmless because reading switches on the
      // number, not the position.
      writer.writeFieldHeader((byte) 5, 5);
      writer.writeInt(
               object.getQuantity());

      writer.writeFieldHeader((byte) 5, 7);
      writer.writeInt(
               object.getTimezone());

      writer.writeFieldHeader((byte) 8, 8);
      writer.writeString(
               object.getSymbol());
   }
}
