/*
 * A singleton codec for TextHolder values on the bus. Writing emits one string field with id 1,
 * and only when the holder's text is non-null. Reading starts from a new empty holder, fills field
 * 1 through readString and hands any other field id to skipField. finishObject then calls prepare,
 * which does nothing here.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class BinarySerializer extends BinaryObjectReader
{
  public static final BinarySerializer INSTANCE = new BinarySerializer();

  @Override
  public void write(BusWriter paramBinaryWriter, Object paramObject)
  {
    writeField(paramBinaryWriter, (TextHolder)paramObject);
  }

  @Override
  public int sizeOf()
  {
    // A fixed value that does not depend on any holder's text length.
    return 45;
  }

  @Override
  public void finishObject(Object paramObject)
  {
    prepare((TextHolder)paramObject);
  }

  @Override
  public TextHolder createObject(int paramInt)
  {
    return new TextHolder();
  }

  @Override
  public void readField(BinaryBusReader paramBinaryBusReader, Object paramObject, byte paramByte, int paramInt1, int paramInt2) throws BusBufferException
  {
    readTextField(paramBinaryBusReader, (TextHolder)paramObject, paramByte, paramInt1, paramInt2);
  }

  public void prepare(TextHolder paramTextHolder)
  {
  }

  public void readTextField(BinaryBusReader paramBinaryBusReader, TextHolder paramTextHolder, byte paramByte, int paramInt1, int paramInt2) throws BusBufferException
  {
    // Only field id 1 carries the text; any other id is skipped using its type byte.
    if (paramInt1 == 1)
      paramTextHolder.setText(paramBinaryBusReader.readString());
    else
      skipField(paramBinaryBusReader, paramByte);
  }

  public void writeField(BusWriter paramBinaryWriter, TextHolder paramTextHolder)
  {
    // A null text writes neither header nor value, so nothing at all is written for that holder.
    if (paramTextHolder.getText() != null)
    {
      paramBinaryWriter.writeFieldHeader((byte)8, 1);
      paramBinaryWriter.writeString(paramTextHolder.getText());
    }
  }
}
