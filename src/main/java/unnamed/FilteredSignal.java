/*
 * Request whose responses and bytes go to an optional FilterListener. When no listener is set,
 * handling falls back to BaseRequest. The shorter constructors chain to the four-argument one.
 * They default to -1 as requestId, false for resubscribe, and a null listener.
 */
package unnamed;

public class FilteredSignal extends BaseRequest {
   public final FilterListener listener;

   public FilteredSignal(int requestId, boolean resubscribe, MapObject subscriptionData, FilterListener receiver) {
      super(37, resubscribe, subscriptionData);
      this.listener = receiver;
   }

   public FilteredSignal(int requestId, boolean resubscribe, MapObject subscriptionData) {
      this(requestId, resubscribe, subscriptionData, null);
   }

   public FilteredSignal(MapObject subscriptionData, FilterListener receiver) {
      this(-1, false, subscriptionData, receiver);
   }

   public FilteredSignal(MapObject subscriptionData) {
      this(-1, false, subscriptionData);
   }

   @Override
   public boolean handleResponse(TypedCode code, int length) {
      FilterListener listener = this.listener;
      // With a listener, only MapObjectResponse codes reach it. Any other code still gets the base
      // handling.
      if (listener != null && code instanceof MapObjectResponse) {
         MapObjectResponse response = (MapObjectResponse)code;
         return listener.acceptEvent(response);
      } else {
         return super.handleResponse(code, length);
      }
   }

   @Override
   public boolean handleByte(int index, byte value) {
      FilterListener listener = this.listener;
      // With a listener, the base byte handling is skipped entirely.
      return listener != null ? listener.acceptByte(index, value) : super.handleByte(index, value);
   }

   public interface FilterListener {
      boolean acceptByte(int index, byte value);

      boolean acceptEvent(MapObjectResponse response);
   }
}
