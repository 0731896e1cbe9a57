/*
 * A PriceRequest whose first constructor flag is always false, passing name, exchange and type
 * through.
 */
package unnamed;

public class LabeledStringItem extends PriceRequest {
   public LabeledStringItem(String name, String exchange, int type) {
      super(false, name, exchange, type);
   }
}
