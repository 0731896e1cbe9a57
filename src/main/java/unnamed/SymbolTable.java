/*
 * Declares a mapping between symbol names and integer ids, with lookup, insert and removal.
 */
package unnamed;

public interface SymbolTable {
  int idOf(String symbol);

  int lookupId(OrderRecord quote);

  int putId(String name, int id);

  void removeIds(int[] symbolIds);

  void removeId(int symbolId);
}
