/*
 * A BaseRecord whose constructor fixes the first argument to byte 2 and the second to true, and
 * passes the other five through.
 */
package unnamed;

public class ChannelRecord extends BaseRecord
{
    public ChannelRecord(final String certificateId, final String serialNumber, final int fromVersion, final int toVersion, final int certificateType) {
        super((byte)2, true, certificateId, serialNumber, fromVersion, toVersion, certificateType);
    }
}
