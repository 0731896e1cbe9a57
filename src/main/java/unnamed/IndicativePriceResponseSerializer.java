/*
 * Converts an IndicativePriceResponse to and from a binary bus stream, carrying only its
 * price-book array as field 1. Each element is delegated to IndicativePriceBookSerializer. Writing
 * emits an array header and then every book in order. Reading rebuilds the array from the count
 * that arrives as fieldKey and skips any other field. A single shared instance is built in the
 * static block.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class IndicativePriceResponseSerializer extends BinaryObjectReader
{
  public static final IndicativePriceResponseSerializer INSTANCE;

  @Override
  public void write(BusWriter w, Object ref) throws BusBufferException
  {
    writeArray(w, (IndicativePriceResponse)ref);
  }

  @Override
  public int sizeOf()
  {
    return 65;
  }

  @Override
  public void finishObject(Object input)
  {
    writeEmptyBody((IndicativePriceResponse)input);
  }

  @Override
  public void readField(BinaryBusReader w, Object ref, byte valueType, int internalKey, int fieldKey) throws BusBufferException
  {
    readFields(w, (IndicativePriceResponse)ref, valueType, internalKey, fieldKey);
  }

  public void writeEmptyBody(IndicativePriceResponse result)
  {
  }

  public void readFields(BinaryBusReader reader, IndicativePriceResponse result, byte valueType, int internalKey, int fieldKey) throws BusBufferException {
    if (internalKey == 1) {
      // For field 1 the fieldKey carries the element count from the array header, so a count of 3
      // yields a three-slot array filled in stream order.
      IndicativePriceBook[] arr = new IndicativePriceBook[fieldKey];
      for (int i = 0; i < arr.length; i++) {
        arr[i] = ((IndicativePriceBook)reader.readObject(IndicativePriceBookSerializer.INSTANCE));
      }
      result.setPriceBooks(arr);
    } else {
      // Unknown fields are skipped by type, not rejected.
      skipField(reader, valueType);
    }
  }

  @Override
  public IndicativePriceResponse createObject(int objectType) {
    return new IndicativePriceResponse();
  }

  public void writeArray(BusWriter w, IndicativePriceResponse ref) throws BusBufferException
  {
    // A null or empty array writes nothing at all, so no field 1 reaches the reader.
    if ((ref.getPriceBooks() == null) || (ref.getPriceBooks().length <= 0))
      return;
    w.writeArrayHeader((byte)9, 1, ref.getPriceBooks().length);
    for (int i = 0; i < ref.getPriceBooks().length; i++)
      w.writeObject(ref.getPriceBooks()[i], IndicativePriceBookSerializer.INSTANCE);
  }

  static
  {
    INSTANCE = new IndicativePriceResponseSerializer();
  }
}
