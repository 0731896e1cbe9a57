/*
 * Tests a ResultListener instrument for a match and for preference.
 */
package unnamed;

public interface SymbolFilter {

   boolean matches(ResultListener instrument);
   boolean isPreferred(ResultListener instrument);
}
