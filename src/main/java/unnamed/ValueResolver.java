/*
 * Looks up an Object by string key through its single resolve method.
 */
package unnamed;

public abstract interface ValueResolver {
  public abstract Object resolve(String key);
}
