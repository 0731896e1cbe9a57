/*
 * Serialises an ActivityLogResourcesResponse into the bus binary format and fills one back in
 * field by field. Writing emits field 1, then field 2 only when there are resources, with one
 * nested object per wrapper. Reading calls readField once per incoming field, and readItems routes
 * on the field number and skips any it doesn't know. finishObject then runs the onItemsRead hook.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Codec for ActivityLogResourcesResponse. Field 1 carries the total-results int. Field 2 carries
 * the list of resource wrappers, each one encoded by ActivityLogResourceWrapperSerializer.
 */
public class ItemsCodec extends BinaryObjectReader {
  /**
   * A single shared instance with no fields; the wrapper codec is reached the same way through its
   * INSTANCE.
   */
  public static final ItemsCodec INSTANCE = new ItemsCodec();

  public void write(BusWriter paramBinaryWriter, Object paramObject) throws BusBufferException {
    writeItems(paramBinaryWriter, (ActivityLogResourcesResponse)paramObject);
  }

  public int sizeOf() {
    return 62;
  }

  public void finishObject(Object paramObject) {
    onItemsRead((ActivityLogResourcesResponse)paramObject);
  }

  public void readField(BinaryBusReader paramBinaryBusReader, Object paramObject, byte paramByte, int paramInt1, int paramInt2) throws BusBufferException {
    readItems(paramBinaryBusReader, (ActivityLogResourcesResponse)paramObject, paramByte, paramInt1, paramInt2);
  }

  /**
   * Empty hook run after all fields are read, which a subclass can override to post-process the
   * response.
   */
  public void onItemsRead(ActivityLogResourcesResponse obj) {}

  public void readItems(BinaryBusReader paramBinaryBusReader, ActivityLogResourcesResponse paramActivityLogResourcesResponse, byte paramByte, int paramInt1, int paramInt2) throws BusBufferException {
    // paramInt1 is the field number; for field 2, paramInt2 is the element count.
    switch(paramInt1) {
      default:
        skipField(paramBinaryBusReader, paramByte);
        return;

      case 2:
        // A negative count is rejected before any element is read, and a count of 0 sets an empty
        // array.
        if (paramInt2 < 0)
          throw new BusBufferException(new IOException("Invalid list length: " + paramInt2));
        List<ActivityLogResourceWrapper> listOfActivityLogResourceWrapper = new ArrayList<ActivityLogResourceWrapper>();
        for (int i = 0; i < paramInt2; i++)
          listOfActivityLogResourceWrapper.add((ActivityLogResourceWrapper)paramBinaryBusReader.readObject(ActivityLogResourceWrapperSerializer.INSTANCE));
        ActivityLogResourceWrapper[] arrayOfActivityLogResourceWrapper = listOfActivityLogResourceWrapper.toArray(new ActivityLogResourceWrapper[0]);
        paramActivityLogResourcesResponse.setActivityLogResources(arrayOfActivityLogResourceWrapper);
        return;

      // Field 1 has no body inside the switch and drops out of it to read the total below, while
      // the other cases return first.
      case 1:
    }
    paramActivityLogResourcesResponse.setTotalResults(paramBinaryBusReader.readInt());
  }

  public ActivityLogResourcesResponse createObject(int paramInt) {
    return new ActivityLogResourcesResponse();
  }

  public void writeItems(BusWriter paramBinaryWriter, ActivityLogResourcesResponse paramActivityLogResourcesResponse) throws BusBufferException {
    paramBinaryWriter.writeFieldHeader((byte)5, 1);
    paramBinaryWriter.writeInt(paramActivityLogResourcesResponse.getTotalResults());
    // Null and empty arrays both write no field 2, so a reader never calls setActivityLogResources
    // for them and gets only the total.
    if ((paramActivityLogResourcesResponse.getActivityLogResources() == null) || (paramActivityLogResourcesResponse.getActivityLogResources().length <= 0))
      return;
    ActivityLogResourceWrapper[] arrayOfActivityLogResourceWrapper = paramActivityLogResourcesResponse.getActivityLogResources();
    paramBinaryWriter.writeArrayHeader((byte)9, 2, arrayOfActivityLogResourceWrapper.length);
    for (int i = 0; i < arrayOfActivityLogResourceWrapper.length; i++)
      paramBinaryWriter.writeObject(arrayOfActivityLogResourceWrapper[i], ActivityLogResourceWrapperSerializer.INSTANCE);
  }
}
