/*
 * Code lookup with resettable state and indexed boolean flags.
 */
package unnamed;

public interface ValueLookup {
   void reset();

   void setFlag(int index, boolean value);

   int lookup(String code, PriceUpdateListener listener);
}
