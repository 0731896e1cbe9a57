/*
 * Binary bus codec for UserAvailableInstruments objects. Field 1 carries the account id as an int,
 * and field 2 carries an int array of instrument ids. readField and finishObject delegate to
 * readFields and to the handleItem hook, which does nothing here. write emits the same two field
 * ids.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.util.ArrayList;
import java.util.List;

public class IntArrayCodec extends BinaryObjectReader
{
   public static final IntArrayCodec INSTANCE = new IntArrayCodec();

   @Override
public void write(BusWriter writer, Object obj)
   {
       writeFields(writer, (UserAvailableInstruments) obj);
   }

   @Override
   public int sizeOf()
   {
       return 30;
   }

   @Override
   public void finishObject(Object obj)
   {
      handleItem((UserAvailableInstruments) obj);
   }

   @Override
   public void readField(BinaryBusReader reader, Object obj, byte fieldType, int fieldId, int length) throws BusBufferException
   {
      readFields(reader, (UserAvailableInstruments) obj, fieldType, fieldId, length);
   }

   public void handleItem(UserAvailableInstruments item)
   {
   }

   public void readFields(BinaryBusReader reader, UserAvailableInstruments item, byte fieldType, int fieldId, int length) throws BusBufferException
   {
      // Field ids other than 1 and 2 are passed to skipField with their type, so they are consumed
      // rather than decoded.
      switch (fieldId)
      {
         case 1:
            item.setAccountId(reader.readInt());
            break;
         case 2:
            List<Integer> values = new ArrayList<Integer>();
            // length is the element count from the array header, and each element is read as one
            // int, so a length of 3 reads three ints into a three-element Integer array.
            for (int c = 0; c < length; c++)
            {
                values.add(reader.readInt());
            }

            item.setInstruments(values.toArray(new Integer[values.size()]));

            break;
         default:
            skipField(reader, fieldType);
      }
   }

   @Override
public UserAvailableInstruments createObject(int typeId)
   {
      return new UserAvailableInstruments();
   }

public void writeFields(BusWriter writer, UserAvailableInstruments item)
   {
      writer.writeFieldHeader((byte) 5, 1);
      writer.writeInt(item.getAccountId());

       // A null or empty instrument array writes no field 2, so a reader leaves the instruments
       // unset rather than holding an empty array.
       if (item.getInstruments() != null && item.getInstruments().length > 0) {
           writer.writeArrayHeader((byte) 5, 2, item.getInstruments().length);
         for (int j = 0; j < item.getInstruments().length; j++)
         {
             writer.writeInt(item.getInstruments()[j]);
         }
      }
   }


}
