/*
 * Mutable pair of a float weight and an enabled flag.
 */
package unnamed;

public class FlaggedFloat {

   public boolean isEnabled;

   public float weight;

   public FlaggedFloat(boolean isEnabled, float weight) {
      this.isEnabled = isEnabled;
      this.weight = weight;
   }
}
