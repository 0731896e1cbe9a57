/*
 * Pairs an index with the string array that a MapObject holds under key 4.
 */
package unnamed;

public class IndexedNames
{
  // Fields
  public int index;
  public String[] names;
  // ------------------------------------------------------------------------------
  public IndexedNames(int index, MapObject map)
  {
    this.index = index;
    // Null is the default passed here, so names can be null and callers of getNames must allow
    // that.
    this.names = map.getStringsOrDefault(4, null);
  }
  // ------------------------------------------------------------------------------
  public int getIndex()
  {
    return index;
  }
  // ------------------------------------------------------------------------------
  public String[] getNames()
  {
    return names;
  }
}
