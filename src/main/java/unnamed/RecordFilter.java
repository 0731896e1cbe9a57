/*
 * Declares checks that decide, by index, whether a row is hidden or matches orders or text.
 */
package unnamed;

public interface RecordFilter {
   boolean isHidden(int index);

   boolean matchesAny(OrderDetails[] orders, int index);

   boolean matchesAll(OrderDetails[] orders, int index);

   boolean matches(OrderDetails order, int index);

   boolean matchesText(String text, int index);
}
