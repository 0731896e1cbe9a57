/*
 * Holds a mutable index that stays -1 until setIndex assigns one.
 */
package unnamed;

public abstract class IndexHolder {
   public int index = -1;

   public int getIndex() {
      return this.index;
   }

   public void setIndex(int requestIndex) {
      this.index = requestIndex;
   }
}
