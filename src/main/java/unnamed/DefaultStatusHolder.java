/*
 * BaseSeries subclass whose no-argument constructor passes null for both base-constructor
 * arguments.
 */
package unnamed;

public class DefaultStatusHolder extends BaseSeries {
   public DefaultStatusHolder() {
      super(null, null);
   }
}
