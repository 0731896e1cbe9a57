/*
 * A single shared instance whose only behaviour is a fixed toString text.
 */
package unnamed;

public final class UnitSingleton {
   public static final UnitSingleton INSTANCE = new UnitSingleton();

   @Override
   public String toString() {
      return "kotlin.Unit";
   }
}
