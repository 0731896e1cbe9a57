/*
 * Builds the packet for a user-id request and passes it to BaseRequest. The packet holds the user
 * id when not empty, two optional ints under keys 3 and 4, and a device protocol of 1.
 */
package unnamed;

import veldefen.alerts.map.Fields;

public class UserIdRequest extends BaseRequest {
   public UserIdRequest(String userId) {
      this(userId, -1, -1);
   }

   public UserIdRequest(String userId, int first, int second) {
      super(buildUserIdPacket(userId, first, second));
   }

   public static MapObject buildUserIdPacket(String userId, int first, int second) {
      MapObject packet = new MapObject(68);
      packet.putStringIfNotEmpty(Fields.USER_ID.ordinal(), userId);
      // -1 means absent, so the one-argument constructor leaves keys 3 and 4 out of the packet.
      if (first != -1) {
         packet.putInt(3, first);
      }

      if (second != -1) {
         packet.putInt(4, second);
      }

      packet.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
      return packet;
   }
}
