/*
 * Read access to double values by integer position.
 */
package unnamed;

public  interface IndexedValues {
  double valueAt(int paramInt);
}
